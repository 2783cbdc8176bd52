/*
 * Holds fixed channel identifiers and a version string. getChannelsVer reads CHANNELS_VER from a
 * class looked up by reflection, but only while Brasaria_Channels_Application.is3rd is true. It
 * falls back to the local constant when that flag is false or when the lookup throws.
 */
package brasaria.android.channels.Info;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Info
{
    // 此包名
	private static final String PackageName = "brasaria.android.channels.m4c";
    // 此类名
	
    private static final String ClassName="Brasaria_4C_Charging";
    // 版本号
	public static final String CHANNELS_VER = "10151.027";
    public static final String Other_VER = "V26005_0214V4.0.2L2111B0721V4.2.2";
    
    public Brasaria_Channels_Info()
    {

    }

    public String getPackageName() {
        return PackageName;
    }

    public String getClassName() {
        return ClassName;
    }

    public String getChannelsVer() {
        if (Brasaria_Channels_Application.is3rd) {
            String back = null;
            try {
                Class<?> classZ = Class
                        .forName("brasaria.android.channels.Info.Brasaria_Channels_Version");
                // get(null) reads a static field. An instance field or a missing class throws, and
                // the catch returns the local CHANNELS_VER instead.
                back = (String) classZ.getDeclaredField("CHANNELS_VER").get(
                        null);
            } catch (Exception e) {
                e.printStackTrace();
                Logs.e("msg", "getChannelsVer is error, e == " + e);
                back = CHANNELS_VER;
            }
            return back;
        } else {
            return CHANNELS_VER;

        }
    }
	
}
