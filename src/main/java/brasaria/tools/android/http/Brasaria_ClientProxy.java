/*
 * Plain-socket HTTP/1.0 client: update parses the URL and seeds the Host header, the setters
 * change method, body, timeout and proxy, and getHeader builds the request text from that shared
 * state. call() returns the whole body as bytes. call(File, Handler, int) streams the body into a
 * file and posts progress messages to a Handler. Both connect with the timeout, send header and
 * body, and read the reply header byte by byte to the blank line; on 301 or 302 they re-run init
 * with the Location header and recurse.
 */
package brasaria.tools.android.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brasaria.tools.android.logs.Logs;

public class Brasaria_ClientProxy {
	/**
	 * Port dialled: 80 by default from init, the port after the colon in the host, or the one from
	 * setProxy.
	 */
	private int port=0;
	private String URL;
	private String Host;
	private String Type="GET";
	private int TimeOut=30000;
	/**
	 * Address actually dialled; it differs from the host in Host only after setProxy.
	 */
	private String proxy;
	private boolean isProxy;
	public static final String TAG = "brasaria_http";
	/**
	 * Request headers; they live across update calls and redirects, so a header set once goes out
	 * on every later request.
	 */
	private Hashtable<String, String> ht;
	/**
	 * Reply headers of the latest exchange with upper-cased names, read by the redirect and resume
	 * checks.
	 */
	private Hashtable<String, String> htRep;
	private byte[] postData=null;
	private Socket socket;
	
	public void update(String url) {
		this.init(url);
	}
	
	/**
	 * Example: after the scheme is cut, "h:8080/f.apk" gives Host "h:8080", proxy "h", port 8080
	 * and URL "/f.apk"; without a colon the port stays 80.
	 */
	@SuppressLint("DefaultLocale") private void init(String adrs) {
		Logs.i(TAG, "Brasaria_ClientProxy, url == " + adrs);
		adrs = adrs.replaceAll("&amp;", "&");	
		if (adrs.toUpperCase().startsWith("HTTP://"))
		{
			adrs=adrs.substring(7);
		}
		int pos=adrs.indexOf("/");
		if (pos<=0)
		pos=adrs.length();
		
		Host=adrs.substring(0,pos);
		// A proxy address and port from setProxy win over the URL's host and port.
		if (!isProxy)
		{
		proxy=Host;
		port=80;
		if (Host.indexOf(":")>-1)
		{
			proxy=Host.substring(0,Host.indexOf(":"));
			port=Integer.parseInt(Host.substring(Host.indexOf(":")+1));
		}
		}
		URL=adrs.substring(pos);
		if (ht==null)
		ht=new Hashtable<String, String>();
		ht.put("Host", Host);
		
	}
	
	public void setPostValue(byte[] st)
	{
		postData=st;
		Type="POST";
	}
	
	public void SetGet()
	{
		postData=null;
		Type="GET";
	}
	
	public void SetTimeOut(int timeout)
	{
		TimeOut=timeout;
	}
	
	public void setProxy(String prox,int port)
	{
		this.port=port;
		this.proxy=prox;
		isProxy=true;
	}
	
	/**
	 * Works only after update has created ht. A Range header set here asks for a partial reply,
	 * and call(File, ...) appends a 206 reply to the file.
	 */
	public void setHeader(String key,String Values)
	{
		ht.put(key, Values);
	}
	
	private String getHeader()
	{
		if (isProxy)
		{
		setHeader("X-Online-Host", Host);
		} 
		// HTTP/1.0 lets the reply body end when the server closes the stream, and both call
		// methods read until that point.
		StringBuffer com = new StringBuffer(this.Type).append(" ").append(this.URL).append(" ").append("HTTP/1.0").append("\r\n");
		Enumeration<String> elements = ht.keys();
		while (elements.hasMoreElements())
		{
				String key=elements.nextElement();
				String vale=ht.get(key);
				com.append(key).append(": ").append(vale).append("\r\n");
			
		}
		// Content-Length is always sent, with 0 when there is no body.
		if (postData !=null)
		{
			com.append("Content-Length").append(": ").append(postData.length).append("\r\n");
		}
		else
		{
			com.append("Content-Length").append(": ").append(0).append("\r\n");
		}
		com.append("\r\n");
		String str= com.toString();
		Logs.i(TAG, "//////////////////set header start///////////////////");
		Logs.i(TAG, str);
		Logs.i(TAG, "//////////////////set header end///////////////////");
		return str;
	}
	
	public void isClose()
	{
		if (socket!=null)
		{
			if (!socket.isClosed())
			{
				try{
					socket.close();
				}catch(IOException ex){
					Logs.i(TAG, "Close Socket is error, ex == "+ex);
				}
			}
		}
	}
	
	/*
	 *返回字节流
	 */
	public byte[] call() throws UnknownHostException,IOException,SocketTimeoutException,Exception
	{
		byte[] b= null;
		Vector<String> v=new Vector<String>();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		Logs.i(TAG, "create new socket");
		// TimeOut in milliseconds serves as both the connect timeout and the read timeout.
		socket = new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		socket.connect(new InetSocketAddress(proxy, port),TimeOut);
		InputStream is=socket.getInputStream();
		OutputStream os=socket.getOutputStream();
		byte[] cmd = this.getHeader().getBytes();
		os.write(cmd, 0, cmd.length);
		if (postData!=null)
		{
			os.write(postData,0,postData.length);
		}
		os.flush();
		StringBuffer sbs = new StringBuffer();
		boolean isHeader=true;
	
		// Same byte-wise header read as the other call methods: '\r' is dropped, '\n' ends a line,
		// and an empty line ends the header.
		while (isHeader)
		{
			int iss = is.read();
			if (iss<=-1)
			{
				break;
			}
			
			switch (iss)
			{
				case '\r'	:
				{
					break;
				}
				case '\n'	:
				{
					//如果碰到\r\n 说明 头部已经解析完毕
					if (sbs.toString().equals(""))
					{
						//解析头部完毕后去 开始解析 返回头
						isHeader=false;
						setRepHeader(v);
						break;
					}
					
					isHeader=true;
					v.addElement(sbs.toString());
					sbs = new StringBuffer();
					break;
				}
				default:
				{
					sbs.append((char)iss);
					break;	
				}
			}
		}

		//如果检查响应头部是正常 则开始解析数据原文
		//检查状态 是非302 非301 为正常
		if (getCode(v)==301 || getCode(v)==302)
		{
			//如果遇到重定向 则处理路由
			Logs.i(TAG, "302 moved");
			// The recursive call resends the same method, body and ht headers to the new location
			// and returns its result.
			init(htRep.get("LOCATION"));
			b= call();
		}
		else
		{
			//开始解析返回数据
			byte[] t = new byte[128];
			// The body is everything until the server closes the connection; Content-Length in the
			// reply is not read.
			while(true)
			{
				int z = is.read(t);
				if (z<=-1)
				{
					break;
				}
				bos.write(t, 0, z);
			}
		}
		os.close();
		is.close();
		this.isClose();
		
		// An empty body returns null, not an empty array.
		if (bos.size()>0)
		{
			b=bos.toByteArray();
		}
		Logs.i(TAG, "http call() bytes len == "+(b == null ? 0 : b.length));
		bos.close();
		return b;
	}
	
	//将返回数据原文存入文件
	public boolean call(File file,Handler handler,int state) throws UnknownHostException,IOException,SocketTimeoutException,Exception
	{
		// Returns true whenever it completes without an exception. Each Handler message carries
		// the caller's state code in what and the file size so far in arg1.
		Vector<String> v=new Vector<String>();
		
		Logs.i(TAG, "create new socket");
		socket = new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		socket.connect(new InetSocketAddress(proxy, port),TimeOut);
		InputStream is=socket.getInputStream();
		OutputStream os=socket.getOutputStream();
		byte[] cmd = this.getHeader().getBytes();
		os.write(cmd, 0, cmd.length);
		if (postData!=null)
		{
			os.write(postData,0,postData.length);
		}
		os.flush();
		StringBuffer sbs = new StringBuffer();
		boolean isHeader=true;
	
		while (isHeader)
		{
			int iss = is.read();
			if (iss<=-1)
			{
				break;
			}
			
			switch (iss)
			{
				case '\r'	:
				{
					break;
				}
				case '\n'	:
				{
					//如果碰到\r\n 说明 头部已经解析完毕
					if (sbs.toString().equals(""))
					{
						//解析头部完毕后去 开始解析 返回头
						isHeader=false;
						setRepHeader(v);
						break;
					}
					
					isHeader=true;
					v.addElement(sbs.toString());
					sbs = new StringBuffer();
					break;
				}
				default:
				{
					sbs.append((char)iss);
					break;	
				}
			}
		}
		//如果检查响应头部是正常 则开始解析数据原文
		//检查状态 是非302 非301 为正常
		if (getCode(v)==301 || getCode(v)==302)
		{
			Logs.i(TAG, "302 moved");
			init(htRep.get("LOCATION"));
			// The inner call writes the file and sends the messages, and this outer call then only
			// closes its own streams.
			call(file,handler,state);
		}
		else
		{
			// Appends only when the reply is 206 and carries "Accept-Ranges: bytes"; any other
			// status or value truncates the file and writes it from the start.
			FileOutputStream out = null;
			//处理断点续传
			if(htRep.containsKey("ACCEPT-RANGES")){
				String accept_ranges = htRep.get("ACCEPT-RANGES");
				if(accept_ranges!=null){
					if(accept_ranges.equals("bytes") && getCode(v) == 206)
					{
						//引用续传
						out = new FileOutputStream(file, true);
					}else{
						//不引用续传
						out = new FileOutputStream(file);
					}
				}else{
					out = new FileOutputStream(file);
				}
			}else{
				out = new FileOutputStream(file);
			}
			int count = 0;
			//开始解析返回数据
			byte[] t = new byte[128];
			while(true)
			{
				int z = is.read(t);
				if (z<=-1)
				{
					Message msg = new Message();
					// The final message carries the full file length, appended bytes included; the
					// cast to int wraps for files above Integer.MAX_VALUE bytes.
					msg.arg1 = (int) file.length();
					msg.what = state;
					handler.sendMessage(msg);
					out.close();
					break;
				}
				out.write(t, 0, z);
				
				//每读取20次发送一次进度消息
				++ count;
				// A message goes out every 20 reads, so at most every 2560 bytes with 128-byte
				// reads; short reads make the step smaller.
				if(count==20){
				Message msg = new Message();
				msg.arg1 = (int) file.length();
				msg.what = state;
				handler.sendMessage(msg);
				count = 0;
				}
			}
		}
		os.close();
		is.close();
		this.isClose();
		return true;
	}
	
	//检查响应状态
	private int getCode(Vector<String> v)
	{
		// Status code from the second field of the first header line, e.g. "HTTP/1.1 206 Partial
		// Content" gives 206; 404 when no lines were read.
		if (v!=null && v.size()>=1)
		{
			String s=v.elementAt(0);
			String[] st= s.split(" ");
			return Integer.parseInt(st[1]);
		}
		return 404;
	}
	
	//设置返回响应头部
	@SuppressLint("DefaultLocale") private void setRepHeader(Vector<String> v)
	{
		// Built fresh on each reply from the lines after the status line; only lines holding ": "
		// count, and the value is everything after that separator.
		htRep=new Hashtable<String, String>();
		Logs.i(TAG, "////////////////////setRepHeader is start///////////////");
		Logs.i(TAG, v.elementAt(0));
		for (int i=1;i<v.size();i++)
		{
			String st=v.elementAt(i);
			Logs.i(TAG, st);
			int pos=st.indexOf(": ");
			if (pos>-1)
			{
				String key=st.substring(0,pos).toUpperCase();
				String value=st.substring(pos+2);
				htRep.put(key, value);
			}
		}
		Logs.i(TAG, "///////////////////setRepHeader is end//////////////////");
	}
}
