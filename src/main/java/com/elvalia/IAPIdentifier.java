/*
 * Maps an in-game product identifier string to its display name, description, price and pay code,
 * which are held in parallel arrays indexed by position. Each getter repeats the same linear
 * search of identifiersInGame, and on a hit reads the same index from its own array. A miss
 * returns an empty string. getItemPriceCent also converts the price string to whole hundredths,
 * and getItemPayCode logs a failed lookup.
 */
package com.elvalia;

import android.util.Log;

/**
 * All the arrays here are parallel: entry i of itemNames, itemDes, itemPrices and
 * identifiersBrasaria describes the product at identifiersInGame[i]. Each holds 32 entries, so
 * adding or removing a product means editing every array at the same index.
 */
public class IAPIdentifier {
	/**
	 * The lookup key for every getter. Entries must stay unique, because each search stops at the
	 * first match and any later duplicate could never be reached.
	 */
	public String[] identifiersInGame =  
            {
                    "com.elvalia.HungrySharkEvolution.coins1",      //0--coins sell
                    "com.elvalia.HungrySharkEvolution.coins2", 
                    "com.elvalia.HungrySharkEvolution.coins3",
                    "com.elvalia.HungrySharkEvolution.coins4",
                    "com.elvalia.HungrySharkEvolution.coins5",
                    "com.elvalia.HungrySharkEvolution.coins6",  
                    "com.elvalia.HungrySharkEvolution.coins7",
            		"com.elvalia.HungrySharkEvolution.gems1", 
            		"com.elvalia.HungrySharkEvolution.gems2",
            		"com.elvalia.HungrySharkEvolution.gems3",  
                    "com.elvalia.HungrySharkEvolution.gems4", 
                    "com.elvalia.HungrySharkEvolution.gems5", 
                    "com.elvalia.HungrySharkEvolution.gems6", 
                    "com.elvalia.HungrySharkEvolution.gems7", //13--gems
            		"com.elvalia.HungrySharkEvolution.expand1", //14--SharkResidue
            		"com.elvalia.HungrySharkEvolution.expand2", 
            		"com.elvalia.HungrySharkEvolution.expand3",
                    "com.elvalia.HungrySharkEvolution.expand4",
                    "com.elvalia.HungrySharkEvolution.expand5",
                    "com.elvalia.HungrySharkEvolution.expand6",
                    "com.elvalia.HungrySharkEvolution.expand7",
                    "com.elvalia.HungrySharkEvolution.expand8",  //21--SharkResidue
                    "com.elvalia.HungrySharkEvolution.coins8",  //22--coins,gift bag level1
                    "com.elvalia.HungrySharkEvolution.newplayer",  //23--gift bag level newplayer
                    "com.elvalia.HungrySharkEvolution.expand9",  //24--gift bag
                    "com.elvalia.HungrySharkEvolution.expand10",  //25--gift bag
                    "com.elvalia.HungrySharkEvolution.coins30",//26--coins sell
                    "com.elvalia.HungrySharkEvolution.coins50",//27--coins sell
                    "com.elvalia.HungrySharkEvolution.coins90",//28--coins sell
                    "com.elvalia.HungrySharkEvolution.gems30",//29--gems sell
                    "com.elvalia.HungrySharkEvolution.gems50",//30--gems sell
                    "com.elvalia.HungrySharkEvolution.gems90" //31--gems sell
            };
		
		
	   // used for show the items name              名称
       public String[] itemNames = 
                {
                       "购买400金币",      //0--coins sell
                       "购买1500金币" ,
                       "购买2400金币",
                       "购买3000金币",
                       "购买4500金币",
                       "购买8000金币",                   
                       "购买12000金币",                        
                       "购买4宝石",      //7-13--gems
                       "购买15宝石",
                       "购买24宝石",
                       "购买30宝石",
                       "购买45宝石",
                       "购买80宝石",              
                       "购买120宝石",                
                       "解锁鲨鱼-狂热礼包",            //14--SharkResidue解锁鲨鱼-狂热礼包
                       "解锁鲨鱼-无敌礼包",
                       "15元超值道具礼包",
                       "20元超值道具礼包",
                       "砺鲨一键技能满级",
                       "灰鲭鲨一键技能满级",
                       "锤头鲨一键技能满级",          //20--SharkResidue
                       "活动礼包",                     //21--SharkResidue
                       "购买200金币",                  //22--coins,gift bag level1
                       "新手礼包",                      //23--gift bag level newplayer
                       "首充翻倍10元活动礼包",              //24--gift bag
                       "30元活动礼包",       //25--gift bag
                       "购买30000金币",       //26--coins sell
                       "购买50000金币",       //27--coins sell
                       "购买90000金币",       //28--coins sell
                       "购买300钻石",      //29--gems sell
                       "购买500钻石",      //30--gems sell
                       "购买900钻石"      //31--gems sell
               };
       
       // show the items description                        
       public String[] itemDes = 
               {
                    "购买400金币",      //0--coins sell
                    "购买1500金币" ,
                    "购买2400金币",
                    "购买3000金币",
                    "购买4500金币",
                    "购买8000金币",                   
                    "购买12000金币",                    
                    "购买4宝石",        //7-13--gems
                    "购买15宝石",
                    "购买24宝石",
                    "购买30宝石",
                    "购买45宝石",
                    "购买80宝石",              
                    "购买120宝石",                
                    "解锁鲨鱼-狂热礼包",            //14--SharkResidue解锁鲨鱼-狂热礼包
                    "解锁鲨鱼-无敌礼包",
                    "15元超值道具礼包",
                    "20元超值道具礼包",
                    "砺鲨一键技能满级",
                    "灰鲭鲨一键技能满级",
                    "锤头鲨一键技能满级",   //20--SharkResidue
                    "活动礼包",             //21--SharkResidue
                    "购买200金币",          //22--coins,gift bag level1
                    "新手礼包",             //23--gift bag level newplayer
                    "首充翻倍10元活动礼包",    //24--gift bag
                    "30元活动礼包",         //25--gift bag
                    "购买30000金币",       //26--coins sell
                    "购买50000金币",       //27--coins sell
                    "购买90000金币",       //28--coins sell
                    "购买300钻石",                 //29--gems sell
                    "购买500钻石",                  //30--gems sell
                    "购买900钻石"                  //31--gems sell          
               };
                       
       // show the price
       public String[] itemPrices = 
       {
    		   "2", 
    		   "6", 
    		   "8", 
    		   "10", 
    		   "15", 
    		   "20", 
    		   "30", 
    		   "2",  
    		   "6", 
    		   "8", 
    		   "10", 
    		   "15", 
    		   "20", 
    		   "30", 
    		   "15", //14-21
    		   "30", 
    		   "15", 
    		   "20", 
    		   "5", 
    		   "12", 
    		   "20", 
    		   "8", 
    		   "0.1", //22-24
    		   "0",
    		   "10",
    		   "30",//25
    		   "68",
    		   "128",
    		   "168",
    		   "68",
    		   "128",
    		   "168"
       };
       
       
       // 基地上录的Paycode
       public String[] identifiersBrasaria = 
       {   
       	   "1",  //0--coins sell
    	   "2", 
    	   "3",
    	   "4",
    	   "5",
    	   "6",
    	   "7",
    	   "8",//7--gems sell
    	   "9",
    	   "10",
    	   "11",
    	   "12",
    	   "13",
    	   "14",
           "15",//14--SharkResidue
    	   "16",
    	   "17",
    	   "18",
    	   "19",
    	   "20",
    	   "21",
    	   "22",//21--SharkResidue
    	   "23",//22--coins,gift bag level
    	   "24",//23--gift bag level
    	   "25",//24--gift bag level
    	   "26",//25--gift bag level
    	   "38",
    	   "39",
    	   "35",
    	   "41",
    	   "42",
    	   "36"//31--gems sell
       };
      
       
       /**
        * Scans from index 0 and stops at the first equal entry. For example, the coins2 identifier
        * matches at index 1 and returns itemNames[1]. A null or unknown itemIdentifier never
        * equals any entry, so the method returns the empty string instead of throwing.
        */
       public String getItemName(String itemIdentifier)
       {
    	   String itemname = "";
    	   // -1 marks not found, since any real match is 0 or greater.
    	   int index = -1;
    	   int identifier_len = identifiersInGame.length;
    	   for (int i = 0; i < identifier_len;i++)
    	   {
    		   if (identifiersInGame[i].equals(itemIdentifier))
    		   {
    			   index = i;
    			   break;
    		   }
    	   }
    	   // A hit reads itemNames at the same index, so itemNames must be at least as long as
    	   // identifiersInGame, or a match near the end throws ArrayIndexOutOfBoundsException.
    	   if (index != -1)
    	   {
    		   itemname = itemNames[index];
    	   }
    	   return itemname;
       }
       
       /**
        * Uses the same search as getItemName but reads itemDes. That array holds the same text as
        * itemNames at every index, so the two results differ only if one of the arrays is edited.
        */
       public String getItemDes(String itemIdentifier)
       {
    	   String itemdes = "";
    	   int index = -1;
    	   int identifier_len = identifiersInGame.length;
    	   for (int i = 0; i < identifier_len;i++)
    	   {
    		   if (identifiersInGame[i].equals(itemIdentifier))
    		   {
    			   index = i;
    			   break;
    		   }
    	   }
    	   
    	   if (index != -1)
    	   {
    		   itemdes = itemDes[index];
    	   }
    	   
    	   return itemdes;
       }
       
       /**
        * Returns the price exactly as stored, as a decimal string such as "6" or "0.1". The entry
        * at index 23 is "0", so a zero price is a valid hit and is different from the empty string
        * returned on a miss.
        */
       public String getItemPrice(String itemIdentifier)
       {
    	   String price = "";
    	   int index = -1;
    	   int identifier_len = identifiersInGame.length;
    	   for (int i = 0; i < identifier_len;i++)
    	   {
    		   if (identifiersInGame[i].equals(itemIdentifier))
    		   {
    			   index = i;
    			   break;
    		   }
    	   }
    	   
    	   if (index != -1)
    	   {
    		   price = itemPrices[index];
    	   }
    	   return price;
       }
       
       /**
        * Returns the price in hundredths as an integer string, or the empty string when the
        * identifier is not found.
        */
       public String getItemPriceCent(String itemIdentifier)
       {
    	   String price = "";
    	   int index = -1;
    	   int identifier_len = identifiersInGame.length;
    	   for (int i = 0; i < identifier_len;i++)
    	   {
    		   if (identifiersInGame[i].equals(itemIdentifier))
    		   {
    			   index = i;
    			   break;
    		   }
    	   }
    	   
    	   if (index != -1)
    	   {
    		   // parseFloat reads the stored price, which is then multiplied by 100 in float
    		   // arithmetic and truncated toward zero by the int cast. For example, "0.1" gives
    		   // 10, "30" gives 3000, "168" gives 16800 and "0" gives 0. Every price entry must
    		   // parse as a float, or NumberFormatException propagates out of this method.
    		   price = "" + (int)(Float.parseFloat(itemPrices[index]) * 100);
    	   }
    	   return price;
       }
       
       /**
        * Pay codes are not derived from the index: index 0 maps to "1", but index 26 maps to "38"
        * and index 28 to "35". They must therefore be read from identifiersBrasaria at the matched
        * position.
        */
       public String getItemPayCode(String itemIdentifier)
       {
    	   String paycode = "";
    	   int index = -1;
    	   int identifier_len = identifiersInGame.length;
    	   for (int i = 0; i < identifier_len;i++)
    	   {
    		   if (identifiersInGame[i].equals(itemIdentifier))
    		   {
    			   index = i;
    			   break;
    		   }
    	   }
    	   
    	   // Also guards against a null identifiersBrasaria, because the field is public and
    	   // non-final and can be reassigned from outside. Either failure falls through to the
    	   // else branch and returns the empty string.
    	   if (index != -1 && identifiersBrasaria != null)
    	   {
    		   paycode = identifiersBrasaria[index];
    	   }
    	   else
    	   {
    		   // Logs the index, which is -1 on a miss, together with the whole pay-code array, or
    		   // a marker in its place when the array is null. This lets a failed lookup be
    		   // compared against the codes actually loaded.
    		   Log.d("HSE", "没有找到paycode. index = " + index + "; paycodes 为" + (identifiersBrasaria == null ? "空" : java.util.Arrays.toString(identifiersBrasaria)));
    	   }
    	   return paycode;
       }
}
