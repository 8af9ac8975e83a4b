/*
 * Runs one of three background queries on its own thread and reports progress to a Handler as
 * Message codes. A factory method builds the object, attaches the handler and starts the thread,
 * and run() then picks a path by DeviceType. For a VAST server it posts the topology request, then
 * the location request, then asks each node for its fisheye flag; for one camera or every saved
 * camera it reads sysinfo.cgi and getparam.cgi replies. Every path fills the shared
 * serverNodeList, and MSG_SERVER_QUERY_DONE follows only when all steps succeeded.
 */
package com.telvelia.viewer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressWarnings("rawtypes")
public class QueryDeviceInfo implements Runnable {

	/**
	 * Message.what codes sent to the handler; for connection errors arg1 carries the HTTP status,
	 * or stays 0 when an exception was caught.
	 */
	public static final int MSG_SERVER_CONNECT_ERROR = 100;
	public static final int MSG_SERVER_TOPOLOGY = 101;
	public static final int MSG_SERVER_QUERYLOC =102;
	public static final int MSG_SERVER_QUERY_DONE = 104;
	/**
	 * Most recent object made by any factory method; each new query replaces it, and getInstance
	 * returns it.
	 */
	private static QueryDeviceInfo instance = null;
	// CGI parameters queried from the camera
	private static final String[] CGI_PARA_TABLE = { "system_info_modelname&",
		"capability_nmediastream&", 
		"capability_ptzenabled&",
		"capability_eptz&",
		"camctrl&",
		"capability_fisheye&",
		"capability_nvideoin&",
		"capability_localstorage_modnum&",
		"network_rtsp_port" };
	
	/**
	 * Chooses which branch run() takes; set only by the constructor that was used.
	 */
	private enum DeviceType {
		VAST,
		AllCameras,
		Camera
	};
	
	/**
	 * Result read by callers after MSG_SERVER_QUERY_DONE; its lists are parallel, so index i in
	 * each list refers to the same camera channel.
	 */
	public ServerNodeInfo serverNodeList = null;
	
	public String serverName = "";
	public String IP = "";
	public int port = 0;
	public String username = "";
	public String password = "";
	public int stream = 0;
	
	private Thread thread = null;
	private Handler handler = null;
	private DeviceType deviceType = DeviceType.VAST;
	private Activity activity = null;
	/**
	 * volatile so that stop(), called from another thread, is seen by the worker between its
	 * network steps.
	 */
	private volatile boolean terminate = false;
	
	/**
	 * Starts a VAST server query; the returned object is also stored as the shared instance, and
	 * its thread is already running on return.
	 */
	public static QueryDeviceInfo queryVASTServer(String serverName,
			String IP, int port, String username, String password,
			Handler handler, Activity activity) {
		instance = new QueryDeviceInfo(serverName, IP, port, username, password, activity);
		instance.setHandler(handler);
		instance.thread.start();
		return instance;
	}

	/**
	 * Starts a query of one camera; a non-200 reply on any of its CGI calls is reported to the
	 * handler.
	 */
	public static QueryDeviceInfo queryCamera(String serverName, String IP,
			int port, String username, String password, int stream,
			Handler handler, Activity activity) {
		instance = new QueryDeviceInfo(serverName, IP, port, username, password, stream, activity);
		instance.setHandler(handler);
		instance.thread.start();
		return instance;
	}

	/**
	 * Queries every camera in the saved server list read through ServetInfoEdit; per-camera errors
	 * are not reported.
	 */
	public static QueryDeviceInfo queryAllCameras(Handler handler, Activity activity) {
		instance = new QueryDeviceInfo(activity);
		instance.setHandler(handler);
		instance.thread.start();
		return instance;
	}
	
	public static QueryDeviceInfo getInstance() {
		return instance;
	}

	private QueryDeviceInfo(String serverName, String IP, int port,
			String username, String password, Activity activity) {
		this.serverName = serverName;
		this.IP = IP;
		this.port = port;
		this.username = username;
		this.password = password;
		this.activity = activity;
		deviceType = DeviceType.VAST;
		thread = new Thread(this);
	}
	
	private QueryDeviceInfo(String serverName, String IP, int port,
			String username, String password, int stream, Activity activity) {
		this.serverName = serverName;
		this.IP = IP;
		this.port = port;
		this.username = username;
		this.password = password;
		this.stream = stream;
		this.activity = activity;
		deviceType = DeviceType.Camera;
		thread = new Thread(this);
	}
	
	private QueryDeviceInfo(Activity activity) {
		this.activity = activity;
		thread = new Thread(this);
		deviceType = DeviceType.AllCameras;
	}
	
	/**
	 * Called before thread.start() in every factory method, so the worker sees the handler from
	 * its first step.
	 */
	private void setHandler(Handler handler) { this.handler = handler; }
	
	// Turn off resolving of external entities in server responses, where the parser supports it
	private static void disableExternalEntities(XMLReader xr) {
		// Each feature is set in its own try, so a parser that rejects the first one still gets
		// the second attempted.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
		try {
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
	}
	
	/**
	 * Posts a GetNodeInfo request for __allcams__ to the server's Tunnel endpoint and parses the
	 * reply into a new serverNodeList through TopologyXMLHandler. Returns false on a non-200
	 * status, a missing body, any exception or termination; every failure but termination sends
	 * MSG_SERVER_CONNECT_ERROR.
	 */
	@SuppressWarnings("unchecked")
	private boolean parseServerTopology() {
		// Checked again after each blocking step, since stop() may arrive while a request is in
		// flight; once set, no further message is sent.
		if(terminate)
			return false;
		
		try {
			String url = "http://" + IP + ":" + Integer.toString(port) + "/Tunnel/Message.aspx";

			HttpClient.HttpReturn httpreturn = HttpClient.post(url, username, password, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GetNodeInfo><Node>__allcams__</Node></GetNodeInfo>");
			if(terminate)
				return false;
			
			if( httpreturn.returnCode != 200 || httpreturn.entity == null ) {
				Message m = new Message();
				m.what = MSG_SERVER_CONNECT_ERROR;
				m.arg1 = httpreturn.returnCode;
				
				if(terminate)
					return false;
				
				if (handler != null)
					handler.sendMessage(m);
				return false;
			} else {
				// Replaced before parsing so that parseServerQueryLocation and queryFisheyeInVAST,
				// which run next, work on this topology.
				serverNodeList = new ServerNodeInfo();
				
				// Get a SAXParser from the SAXPArserFactory
				SAXParserFactory  spf; 
				spf = SAXParserFactory.newInstance();
				SAXParser         sp; 
				sp = spf.newSAXParser();
				// Get the XMLReader of the SAXParser we created
				XMLReader xr;
				xr = sp.getXMLReader();
				disableExternalEntities(xr);
				// Create a new ContentHandler and apply it to the XML-Reader
				TopologyXMLHandler XMLHandler;
				XMLHandler = new TopologyXMLHandler(serverNodeList);
				xr.setContentHandler(XMLHandler);
				// Parse the xml-data from our URL
				xr.parse(new InputSource(httpreturn.entity.getContent()));
				// Parsing has finished.
				
				httpreturn.entity.consumeContent();
				
				Message m = new Message();
				m.what = MSG_SERVER_TOPOLOGY;
				if(terminate)
					return false;
				if (handler != null )
					handler.sendMessage(m);
			}
		} catch (Exception e) {
			// Any failure in the request, parser setup or parsing lands here; arg1 stays 0, which
			// tells it apart from an HTTP status error.
			System.out.println("XML Pasing Excpetion 1 = " + e);
			Message m = new Message();
			m.what = MSG_SERVER_CONNECT_ERROR;
			if(terminate)
				return false;
			if (handler != null)
				handler.sendMessage(m);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Posts a QryLocs request and lets QueryLocationXMLHandler add to the serverNodeList built by
	 * parseServerTopology, so it must run after that step. Return values and error messages follow
	 * the same rules as the topology step.
	 */
	@SuppressWarnings("unchecked")
	private boolean parseServerQueryLocation() {
		if(terminate)
			return false;

		try {
			String url = "http://" + IP + ":" + Integer.toString(port) + "/Tunnel/Message.aspx";
			HttpClient.HttpReturn httpreturn = HttpClient.post(url, username, password,"<?xml version=\"1.0\" encoding=\"UTF-8\"?><QryLocs/>");
			if(terminate)
				return false;
			
			if (httpreturn.returnCode != 200 || httpreturn.entity == null ) {
				Message m = new Message();
				m.what = MSG_SERVER_CONNECT_ERROR;
				m.arg1 = httpreturn.returnCode;
				
				if(terminate)
					return false;
				
				if (handler != null)
					handler.sendMessage(m);
				return false;
			} else {
				// Get a SAXParser from the SAXPArserFactory
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				// Get the XMLReader of the SAXParser we created
				XMLReader xr;
				xr = sp.getXMLReader();
				disableExternalEntities(xr);
				// Create a new ContentHandler and apply it to the XML-Reader
				QueryLocationXMLHandler XMLHandler;
				XMLHandler = new QueryLocationXMLHandler(serverNodeList);
				xr.setContentHandler(XMLHandler);
				// Parse the xml-data from our URL
				xr.parse(new InputSource(httpreturn.entity.getContent()));
				// Parsing has finished.
				
				httpreturn.entity.consumeContent();
				
				Message m = new Message();
				m.what = MSG_SERVER_QUERYLOC;
				if(terminate)
					return false;
				if (handler != null )
					handler.sendMessage(m);
			}
		} catch (Exception e) {
			System.out.println("XML Pasing Excpetion 2 = " + e);
			Message m = new Message();
			m.what = MSG_SERVER_CONNECT_ERROR;
			if(terminate)
				return false;
			if (handler != null)
				handler.sendMessage(m);
			return false;
		}

		return true;
	}
	
	/**
	 * For each node name from the topology, requests capability_fisheye through the server's
	 * CamConfig path and appends the value, so ISFisheye ends with one entry per node. Errors are
	 * not reported here: a failed request leaves the body empty, which the parser turns into ""
	 * and this loop into 0.
	 */
	@SuppressWarnings("unchecked")
	private boolean queryFisheyeInVAST() {
		String url;
        CgiReturn cgiReturn;
        String isfisheye;
        for (int i = 0; i < serverNodeList.getName().size(); i++) {
            if(terminate)
                return false;
        
            url = "http://" + IP + ":" + Integer.toString(port) + "/CamConfig/" + serverNodeList.getName().get(i) + "/cgi-bin/viewer/getparam.cgi?capability_fisheye";
            cgiReturn = getCameraCGI(url, username, password);
        
            isfisheye = parserCameraGetparamCGI(cgiReturn.Cgi, "capability_fisheye=");
			if (isfisheye.equals("")) {
                isfisheye = "0";
            }
            
            serverNodeList.getISFisheye().add(Integer.valueOf(isfisheye));
		}
		
		return true;
	}
	
	/**
	 * Starts a new serverNodeList and calls queryOneCameraCGI for each saved server with
	 * callbackError false, so a failing camera still gets entries filled with defaults and the
	 * loop goes on; only stop() ends it early.
	 */
	@SuppressWarnings("unchecked")
	private boolean queryAllCameraCGI() {
		serverNodeList = new ServerNodeInfo();		// init server node list
		ServerInfoList serverInfoList = ServetInfoEdit.getServerInfo(activity, 0); // get server list
		for(int server=0; server<serverInfoList.getServerInfoList().size(); server++) {
			if(terminate)
				return false;
			ServerInfo info =(ServerInfo)serverInfoList.getServerInfoList().get(server);
			queryOneCameraCGI(info.ServerName, info.IP, info.Port, info.UserName, info.Password, info.Stream, false);
		}
		
		return true;
	}
	
	/**
	 * Appends one entry per video input channel to every parallel list of serverNodeList. It first
	 * records the connection details with channel 0, then reads CapVersion from sysinfo.cgi and
	 * all CGI_PARA_TABLE values from a single getparam.cgi call. With callbackError true, a
	 * non-200 reply sends MSG_SERVER_CONNECT_ERROR and returns false, leaving the lists partly
	 * filled.
	 */
	@SuppressWarnings("unchecked")
	private boolean queryOneCameraCGI(String ServerName, String IP, int Port, String Username, String Password, int Stream, boolean callbackError) {
		
		serverNodeList.getIP().add(IP);
		serverNodeList.getPort().add(Integer.toString(Port));
		serverNodeList.getUser().add(Username);
		serverNodeList.getPwd().add(Password);
		serverNodeList.getUserDefineName().add(ServerName); 
		serverNodeList.getUserSetStream().add(Stream);
		serverNodeList.getUserSetChannel().add(0);
		
		String url = "http://" + IP + ":" + Integer.toString(Port) + "/cgi-bin/sysinfo.cgi";
		CgiReturn cgiReturn = getCameraCGI(url, Username, Password);
		
		if( callbackError && cgiReturn.ReturnCode != 200 )
		{
		    Message m = new Message();
		    m.what = MSG_SERVER_CONNECT_ERROR;
		    m.arg1 = cgiReturn.ReturnCode;
		    
		    if (handler != null)
		        handler.sendMessage(m);
		    return false;
		}
		
		String capVersion = parserCameraSysinfoCGI(cgiReturn.Cgi, "CapVersion=");
		if (capVersion == "")
		    Log.e("QueryDeviceInfo", "parse camera CapVersion error");
		serverNodeList.getCapVersion().add(capVersion);
		
		// All names go into one query string; every table entry but the last ends in '&', giving
		// getparam.cgi?system_info_modelname&capability_nmediastream&...&network_rtsp_port.
		url = "http://" + IP + ":" + Integer.toString(Port) + "/cgi-bin/viewer/getparam.cgi?";
		for (int i = 0; i < CGI_PARA_TABLE.length; i++)
		    url += CGI_PARA_TABLE[i];
		
		cgiReturn = getCameraCGI(url, Username, Password);
		
		if (callbackError && cgiReturn.ReturnCode != 200) {
		    Message m = new Message();
		    m.what = MSG_SERVER_CONNECT_ERROR;
		    m.arg1 = cgiReturn.ReturnCode;
		    
		    if (handler != null)
		        handler.sendMessage(m);
		    return false;
		}
		
		String rtspport = parserCameraGetparamCGI(cgiReturn.Cgi, "network_rtsp_port=");
		// Missing values get defaults so every list still gains an entry: RTSP port 554 and "0"
		// for local storage modules.
		if (rtspport.equals(""))
		    rtspport = "554";
		serverNodeList.getRtspPort().add(rtspport);
		String supportPlayBack = parserCameraGetparamCGI(cgiReturn.Cgi, "capability_localstorage_modnum=");
		if (supportPlayBack.equals(""))
		    supportPlayBack = "0";
		serverNodeList.getSupportPlayBack().add(supportPlayBack);
		
		/* system_info_modelname */
		String modelName = parserCameraGetparamCGI(cgiReturn.Cgi, "system_info_modelname=");
		
		// When the viewer reply lacks the model, the admin getparam.cgi is fetched, whose reply
		// uses the "name = value" form. From here on cgiReturn holds that admin reply, so the
		// later fields are parsed from it.
		if (modelName == "") {
		    /* try to get model name from the admin getparam.cgi */
		    url = "http://" + IP + ":" + Integer.toString(Port) + "/cgi-bin/admin/getparam.cgi";
		    cgiReturn = getCameraCGI(url, Username, Password);
		    
		    if (callbackError && cgiReturn.ReturnCode != 200) {
		        Message m = new Message();
		        m.what = MSG_SERVER_CONNECT_ERROR;
		        m.arg1 = cgiReturn.ReturnCode;
		        
		        if (handler != null)
		            handler.sendMessage(m);
		        return false;
		    }
		    
		    modelName = parserCameraGetparamCGI(cgiReturn.Cgi,"system.modelname = ");
		    if (modelName == "")
		        Log.e("QueryDeviceInfo", "parse camera system_info_modelname error");
		}
		serverNodeList.getModel().add(modelName);
		
		/* capability_nmediastream */
		String stream = parserCameraGetparamCGI(cgiReturn.Cgi, "capability_nmediastream=");
		if (stream.equals("")) {
		    Log.e("QueryDeviceInfo", "parse camera capability_nmediastream error");
		    stream = "2";
		}
		serverNodeList.getNStream().add(stream);
		
		/* capability_ptzenabled*/
		String ptz =  parserCameraGetparamCGI(cgiReturn.Cgi, "capability_ptzenabled=");
		// Falls back to the "system.ptzenabled = " key, which matches the admin reply form.
		if (ptz.equals("")) {
		    ptz = parserCameraGetparamCGI(cgiReturn.Cgi, "system.ptzenabled = ");
		    if (ptz.equals("")) {
		        Log.e("QueryDeviceInfo", "parse camera capability_ptzenabled error");
		        ptz = "0";
		    }
		}
		serverNodeList.getPTZCap().add(ptz);
		
		/* capability_eptz */
		String eptz =  parserCameraGetparamCGI(cgiReturn.Cgi, "capability_eptz=");
		if (eptz == "") {
		    Log.e("QueryDeviceInfo", "parse camera capability_eptz error");
		    eptz = "0";
		}
		serverNodeList.getePTZCap().add(eptz);
		
		/* camctrl_c0_isptz */
		String isptz =  parserCameraGetparamCGI(cgiReturn.Cgi, "camctrl_c0_isptz=");
		// This is channel 0's flag; the extra channels below read camctrl_c1_isptz,
		// camctrl_c2_isptz and so on from the same reply.
		if (isptz.equals("")) {
			Log.e("QueryDeviceInfo", "camctrl_c0_isptz error");
            isptz = "0";
        }
		serverNodeList.getISPTZ().add(Integer.valueOf(isptz));

		/* capability_fisheye */
		String isfisheye = parserCameraGetparamCGI(cgiReturn.Cgi, "capability_fisheye=");
		if (isfisheye.equals("")) {
            isfisheye = "0";
        }
		serverNodeList.getISFisheye().add(Integer.valueOf(isfisheye));
		
		/* capability_nvideoin */
		String videoin =  parserCameraGetparamCGI(cgiReturn.Cgi, "capability_nvideoin=");
		// A camera that does not report capability_nvideoin counts as a single channel.
		if (videoin.equals("")) 
		    videoin = "1";
		
		int nvideoin = Integer.valueOf(videoin);
		serverNodeList.getNVideoIn().add(nvideoin);
		
		// If has more channel..
		if (1 < nvideoin) {
		    // Channels 1 to n-1 copy the camera-wide values and differ only in channel number and
		    // PTZ flag. Example: nvideoin 3 gives channelNum 2, so rows with UserSetChannel 1 and
		    // 2 follow the row for channel 0, three rows for this camera.
		    int channelNum = nvideoin - 1;
		    for (int count = 0; count < channelNum; count++) {
		        serverNodeList.getIP().add(IP);
		        serverNodeList.getPort().add(Integer.toString(Port));
		        serverNodeList.getUser().add(Username);
		        serverNodeList.getPwd().add(Password);
		        serverNodeList.getUserDefineName().add(ServerName); 
		        serverNodeList.getUserSetStream().add(Stream);
		        serverNodeList.getCapVersion().add(capVersion);
		        serverNodeList.getRtspPort().add(rtspport);
		        serverNodeList.getSupportPlayBack().add(supportPlayBack);
		        
		        serverNodeList.getModel().add(modelName);       
		        serverNodeList.getNStream().add(stream);
		        serverNodeList.getPTZCap().add(ptz);
		        serverNodeList.getePTZCap().add(eptz);
		        
		        serverNodeList.getUserSetChannel().add(count+1);
		        
		        isptz =  parserCameraGetparamCGI(cgiReturn.Cgi, "camctrl_c"+(count+1)+"_isptz=");
		        if (isptz.equals("")) {
		            Log.e("QueryDeviceInfo","camctrl_isptz error");
		            isptz = "0";
		        }
		        serverNodeList.getISPTZ().add(Integer.valueOf(isptz));
		        
		        serverNodeList.getISFisheye().add(Integer.valueOf(isfisheye));
		        
		        serverNodeList.getNVideoIn().add(nvideoin);
		        
		    }
		}
		
		return true;
	}
	
	/**
	 * Issues an authenticated GET and returns the status code with the whole body as text.
	 * ReturnCode stays 0 if the call returned null or threw, and Cgi stays "" unless the status
	 * was 200 with a body, so callers can parse the result without null checks.
	 */
	@SuppressWarnings("unchecked")
	public static CgiReturn getCameraCGI(String url, String userName, String userPassword) {
		CgiReturn cgiReturn = new CgiReturn();
		try {

			HttpClient.HttpReturn httpreturn;
			httpreturn = HttpClient.get(url, userName, userPassword);
			if (httpreturn != null) {
				cgiReturn.ReturnCode = httpreturn.returnCode;
				if (httpreturn.returnCode == 200 && httpreturn.entity != null) {
					
					InputStream input = httpreturn.entity.getContent();
					cgiReturn.Cgi = convertStreamToString(input);
					input.close();

					httpreturn.entity.consumeContent();
				}
			}
		} catch (Exception e) {
			Log.i("test","http exception");
		} 
		return cgiReturn;
	}
	
	/**
	 * Result holder whose defaults, 0 and "", stand for no response.
	 */
	public static class CgiReturn {
		public int ReturnCode = 0;
		public String Cgi = "";

		CgiReturn() {}
	}
	
	/**
	 * Only sets flags; the worker stops at its next terminate check, and clearing handler keeps
	 * any later message from being sent.
	 */
	public void stop() {
		terminate = true;
		handler = null;
	}
	
	public boolean isConnectVASTserver() {
		return deviceType == DeviceType.VAST;
	}
	
	/**
	 * Thread body. Each step returns false after reporting its own error or on stop, so
	 * MSG_SERVER_QUERY_DONE is sent only when the chosen path finished.
	 */
	@SuppressWarnings("rawtypes")
	public void run () {
		if (deviceType == DeviceType.VAST) {
			if (!parseServerTopology() || !parseServerQueryLocation()) {
				return;
			}
			if(!queryFisheyeInVAST()) {
                return;
            }

		} else if (deviceType == DeviceType.AllCameras) {
			if (!queryAllCameraCGI()) {
				return;
			}
		} else {
			// The single-camera path creates the list here because queryOneCameraCGI only appends
			// to it.
			serverNodeList = new ServerNodeInfo();
			if (!queryOneCameraCGI(serverName, IP, port, username, password, stream, true)) {
				return;
			}
		}

		Message m = new Message();
		m.what = MSG_SERVER_QUERY_DONE;
		if (handler != null)
			handler.sendMessage(m);
	}
	
    /**
     * Reads line by line and rejoins with "\r\n", so every line, including the last, ends in CRLF;
     * the two parsers below rely on that to find where a value ends. Decodes with the platform
     * default charset and closes the stream itself.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns the text between pattern and the next CRLF, or "" when either is missing. Example:
     * "CapVersion=12\r\n" with pattern "CapVersion=" gives "12".
     */
    private String parserCameraSysinfoCGI(String input, String pattern)
    {
        String value;
        int index = input.indexOf(pattern);
        if (index == -1)
        {
            value = "";
        }
        else   
        {
            String result = input.substring(index);
            index = result.indexOf("\r\n");
            
            if (index == -1)
                value = "";
            else
            {
                value = result.substring(pattern.length(), index);
            }
        }
        return value;
    }

    /**
     * Like the sysinfo parser but strips single quotes: when a closing "'\r\n" exists it ends
     * there and skips one character after the pattern. Example: "capability_nvideoin='2'\r\n"
     * gives 2, while "system.modelname = X\r\n" has no quote and ends at the plain CRLF, giving X.
     */
    public static String parserCameraGetparamCGI(String input, String pattern)
    {
        String value;
        int index = input.indexOf(pattern);
        if (index == -1)
        {
            value = "";
        }
        else   
        {
            String result = input.substring(index);
            index = result.indexOf("'\r\n");
            int offset = 1;
            if (index == -1)
            {
                index = result.indexOf("\r\n");
                if (index == -1)
                    return "";
                offset = 0;
            }
                
            value= result.substring(pattern.length()+offset, index);
        }
        return value;
        
    }
}
