/*
 * Plain fields filled by Brasaria_Entry.Init from the asset config. A key missing from the file
 * leaves its field null.
 */
package brasaria.android.pay;

/**
 * 资源目录配置文件里的初始化参数
 */
public class Brasaria_LocalInitData {
	public String serviceId;
	public String channelId;
	public String deviceGroupId;
	public String localeId;
	public String gscUrl;
}
