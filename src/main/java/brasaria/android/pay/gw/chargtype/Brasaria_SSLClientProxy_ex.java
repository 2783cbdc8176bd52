package brasaria.android.pay.gw.chargtype;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import brasaria.tools.android.logs.Logs;

public class Brasaria_SSLClientProxy_ex {
	/**
	 * Port dialled: init sets 443, or the number after the colon in the host, unless setProxy has
	 * fixed it.
	 */
	private int port=0;
	private String URL;
	private String Host;
	/**
	 * Method written into the request line; setPostValue switches it to POST and SetGet back to
	 * GET.
	 */
	private String Type="GET";
	private int TimeOut=30000;
	/**
	 * Name actually dialled and checked against the certificate: the URL host without its port, or
	 * the proxy address once setProxy was called.
	 */
	private String proxy;
	private boolean isProxy;
	public static final String TAG = "brasaria_https";
	/**
	 * Request headers, created by the first init and kept across later init calls, so headers set
	 * once are sent again on redirects.
	 */
	private Hashtable<String, String> ht;
	/**
	 * Reply headers of the latest call, keyed by upper-cased name.
	 */
	private Hashtable<String, String> htRep;
	private byte[] postData=null;
	/**
	 * Socket of the current call; isClose closes it.
	 */
	private SSLSocket socket;
	
	public void update(String url) {
		this.init(url);
	}
	
	/**
	 * Example: after the scheme is cut, "h:8443/p" gives Host "h:8443", proxy "h", port 8443 and
	 * URL "/p"; without a colon the port stays 443.
	 */
	@SuppressLint("DefaultLocale") private void init(String adrs) {
		Logs.i(TAG, "Brasaria_ClientProxy, url == " + adrs);
		// Turns "&amp;" back into "&" so that query parameters go out unescaped.
		adrs = adrs.replaceAll("&amp;", "&");	
		if (adrs.toUpperCase().startsWith("HTTPS://"))
		{
			adrs=adrs.substring(8);
		}
		int pos=adrs.indexOf("/");
		// With no slash, the whole string becomes the host and URL becomes empty.
		if (pos<=0)
		pos=adrs.length();
		
		Host=adrs.substring(0,pos);
		// Once setProxy was called, the proxy address and port are kept, and only Host and URL
		// follow the new URL.
		if (!isProxy)
		{
		proxy=Host;
		port=443;
		if (Host.indexOf(":")>-1)
		{
			proxy=Host.substring(0,Host.indexOf(":"));
			// Port text that is not a number makes parseInt throw NumberFormatException.
			port=Integer.parseInt(Host.substring(Host.indexOf(":")+1));
		}
		}
			
		URL=adrs.substring(pos);
		if (ht==null)
		ht=new Hashtable<String, String>();
		// On each redirect this replaces the previous Host entry.
		ht.put("Host", Host);
		
	}
	
	/**
	 * The bytes are written right after the header, and their length becomes the Content-Length
	 * value.
	 */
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
	
	/**
	 * In milliseconds; call uses it as the socket read timeout.
	 */
	public void SetTimeOut(int timeout)
	{
		TimeOut=timeout;
	}
	
	/**
	 * Because init skips proxy and port while isProxy is set, redirects keep going through this
	 * proxy.
	 */
	public void setProxy(String prox,int port)
	{
		this.port=port;
		this.proxy=prox;
		isProxy=true;
	}
	
	/**
	 * Works only after update, because ht is created in init.
	 */
	public void setHeader(String key,String Values)
	{
		ht.put(key, Values);
	}
	
	/**
	 * Builds the request text, e.g. "POST /p HTTP/1.0", then one "Key: value" line per ht entry in
	 * Hashtable order, a Content-Length line (0 for GET) and a closing blank line.
	 */
	private String getHeader()
	{
		if (isProxy)
		{
		// The proxy is dialled instead of Host, so the real host is passed in this header.
		setHeader("X-Online-Host", Host);
		} 
		StringBuffer com = new StringBuffer(this.Type).append(" ").append(this.URL).append(" ").append("HTTP/1.0").append("\r\n");
		Enumeration<String> elements = ht.keys();
		while (elements.hasMoreElements())
		{
				String key=elements.nextElement();
				String vale=ht.get(key);
				com.append(key).append(": ").append(vale).append("\r\n");
			
		}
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
	
	/**
	 * A failure to close is only logged, so callers never see it.
	 */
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
	 *返回String类型
	 */
	@SuppressLint("TrulyRandom") 
	public String call() throws UnknownHostException,IOException,SocketTimeoutException,Exception
	{
		String string= null;
		Vector<String> v=new Vector<String>();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		Logs.i(TAG, "create new socket");
		// Trust decisions come from SystemTrustManager, which hands server checks to the
		// platform's default trust store.
		SSLContext ssc=SSLContext.getInstance("SSL");
		
		TrustManager tm=new SystemTrustManager();
		SecureRandom r=new SecureRandom();
		ssc.init(null, new TrustManager[]{tm}, r);
		SSLSocketFactory sslSocketFactory = ssc.getSocketFactory();
		socket = (SSLSocket)sslSocketFactory.createSocket(proxy, port);
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		socket.startHandshake();
		// The handshake checks the chain but not the name, so the dialled name is matched against
		// the session here; on a mismatch the socket is closed and call throws.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(proxy, socket.getSession()))
		{
			this.isClose();
			throw new SSLPeerUnverifiedException("Hostname " + proxy + " not verified");
		}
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
	
		// Reads one byte at a time so no body bytes are consumed: '\r' is dropped, each '\n' ends
		// a line, and an empty line ends the header. Each byte is cast straight to char, so the
		// header is read as Latin-1.
		while (isHeader)
		{
			int iss = is.read();
			// If the stream ends before the blank line, the loop exits without setRepHeader, and
			// htRep keeps its earlier value.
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
			string = htRep.get("LOCATION");
			if(!string.contains("weixin://")){
				init(string);
				string = call();
			}
		}
		else
		{
			//开始解析返回数据
			byte[] t = new byte[128];
			// Reads 128-byte chunks until the server closes the stream, which ends the body of an
			// HTTP/1.0 reply.
			while(true)
			{
				int z = is.read(t);
				if (z<=-1)
				
				{
					break;
				}
				bos.write(t,0,z);
			}
		}
		os.close();
		is.close();
		this.isClose();
		
		// With an empty body, string stays null or holds the redirect result.
		if (bos.size()>0)
		{
			string=new String(bos.toByteArray(), "utf-8");
			if(string.contains("\"weixin://")){
				String tmp = string.substring(string.indexOf("weixin://"));
				string = tmp.substring(0,tmp.indexOf("\""));
			}else if (string.contains("'weixin://")){
				String tmp = string.substring(string.indexOf("weixin://"));
				string = tmp.substring(0,tmp.indexOf("'"));
			}
		}
		bos.close();
		return string;
	}
	
	//检查响应状态
	private int getCode(Vector<String> v)
	{
		// Takes the second space-separated field of the status line, e.g. "HTTP/1.1 302 Found"
		// gives 302; with no header lines it returns 404.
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
		// Skips the status line and splits each later line at its first ": ". Lines without it are
		// dropped, a repeated name keeps its last value, and names are upper-cased, so lookups use
		// forms like LOCATION.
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
	
	private void print(X509Certificate cer) {
		int version = cer.getVersion();
		String sinname = cer.getSigAlgName();
		String type = cer.getType();
		String algorname = cer.getPublicKey().getAlgorithm();
		BigInteger serialnum = cer.getSerialNumber();
		Principal principal = cer.getIssuerDN();
		String principalname = principal.getName();
		Logs.i(TAG, "version=" + version + ", sinname=" + sinname + ", type="
				+ type + ", algorname=" + algorname + ", serialnum=" + serialnum
				+ ", principalname=" + principalname);
	}
	
	/**
	 * Client checks only log each certificate through print. Server checks go to the first
	 * X509TrustManager of the default factory, and its exception fails the handshake.
	 */
	class SystemTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws java.security.cert.CertificateException {
			Logs.i(TAG, " checkClientTrusted");
			if (chain != null) {
				for (int k = 0; k < chain.length; k++) {
					X509Certificate cer = chain[k];
					print(cer);
				}
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws java.security.cert.CertificateException {
			// 使用系统默认信任库校验服务端证书
			TrustManagerFactory factory;
			try {
				factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system's default trusted certificates.
				factory.init((KeyStore) null);
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					((X509TrustManager) manager).checkServerTrusted(chain, authType);
					return;
				}
			}
			// Reached only when the factory offers no X509TrustManager, so the handshake fails.
			throw new CertificateException("No default X509TrustManager");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			Logs.i(TAG, "get acceptedissuer");
			return null;
		}
	}

}
