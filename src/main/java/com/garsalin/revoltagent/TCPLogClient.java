/*
 * Sets up a static logger from an XML file under external storage, then writes each log line to a
 * file, to logcat and, when configured, to a TCP log server. InitConfig must run first: it builds
 * a time tag, reads the XML to fill the shared static settings, composes the log file path and
 * deletes any old file with that name. jLOG and jWARN then append a timestamped line through
 * Javalog. When a server port was configured, they also start a new task instance whose background
 * step opens a socket, writes the message as one line and reads one reply line. All settings are
 * static and shared by every call.
 */
package com.garsalin.revoltagent;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 로그를 파일에 기록하고, 설정된 경우 TCP 로그 서버로도 전송한다.
 * 설정은 외부 저장소의 xml 파일에서 읽는다.
 */
public class TCPLogClient extends AsyncTask<Void, Void, Void>
{

	/**
	 * Serves as the logcat tag, as a prefix inside every TCP message, and as the XML element name
	 * that holds this module's settings.
	 */
	private static String TAG;

	/**
	 * Set to "ip:port:" plus time tag plus save_file from an enabled RevoltCPP element, and to the
	 * empty string otherwise.
	 */
	public static String m_CPP_TCPServer;
	private static String m_ServerIP; 
	/**
	 * Zero means no TCP sending; jLOG and jWARN check it before starting a task.
	 */
	private static int m_ServerPort = 0;
	private static String m_sLogFileName = null;  // e.g) phone_Revolt_java.txt
	public static String m_sPath = null; // e.g., "/@log/"
	/**
	 * Path relative to the external storage root, made of m_sPath, the time tag and the configured
	 * file name.
	 */
	private static String m_sFileName_JavaLog;
	private static String m_strTimeTag;
	private static String m_MyIP = null;
	/**
	 * Set to true only when this module's XML element is enabled; while false, jLOG and jWARN
	 * return at once.
	 */
	private static boolean m_enable = false;
	
	public static String m_LogFileName = "log_Revolt_java.txt"; // 파일명 시작 
	public static String m_LogFilePath = "/@log/";
	
	/**
	 * Must be called before any logging; if the config read fails, logging stays disabled and the
	 * file and server strings become empty.
	 */
	public static void InitConfig(String path, String m_log_file, String _tag)
	{
		TAG = _tag;
		m_sPath = path;
		
		Calendar cal = Calendar.getInstance(); // 현재 날짜/시간 등의 각종 정보 얻기
		// Format is month-day(hour-minute-second)- with no zero padding, so 9 seconds shows as 9,
		// not 09.
		m_strTimeTag = String.format("%d-%d(%d-%d-%d)-", (cal.get(Calendar.MONTH) + 1),cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		
		// Must follow the time tag assignment, because the config reader copies m_strTimeTag into
		// m_CPP_TCPServer.
		if (Read_revolt_log_config_xml(path, m_log_file) == false) // ture/false
		{
			m_sFileName_JavaLog = "";
			m_CPP_TCPServer = "";
			m_enable = false;
			
			return;
		}
		else
			m_sFileName_JavaLog = m_sPath + m_strTimeTag + m_sLogFileName;
		
		// A file is deleted only when a run started with the same time tag and the same configured
		// name already wrote to it.
		deleteFile(m_sFileName_JavaLog); // 같은 이름의 이전 파일 삭제
	}
	
	private static boolean m_bDontSend = false;
	public static void jLOG(String category, String msg) // TAG(module,class):msg 전송해야 함...
	{
	    // If msg is null, the call stack is logged in its place.
	    if (m_enable==false) return;
	  
		if (msg == null)	// msg가 없으면 호출 스택을 대신 기록한다.
		{
			msg = "msg = is null " + GetCallStackString();
		}
		Javalog(category+":"+msg); 
        Log.i(TAG, category+":"+msg); // for ADB
		
		// A new task object is built for each message, because an AsyncTask instance can be
		// executed only once.
		if (m_ServerPort != 0)
		    new TCPLogClient(category, msg).execute();
	}
	
	/**
	 * Has no null check for msg, and the "[WARN]" prefix is added only to the TCP copy, not to the
	 * file or logcat lines.
	 */
	public static void jWARN(String category, String msg)
	{
		if (m_enable==false) return;
		
		Javalog(category+":"+msg); 
        Log.i(TAG, category+":"+msg); // for ADB
		
		
		if (m_ServerPort != 0)
		    new TCPLogClient("[WARN]"+category, msg).execute();
	}
	
	private String mMsg;
	private static int m_sendCount = 0;
	public TCPLogClient(String category, String msg)
	{
	    // The counter is static and grows with each constructed task; for example, TAG "App",
	    // category "UI" and count 3 give "(App:UI:3)hello".
	    mMsg = "("+TAG+":"+category+":"+(m_sendCount++)+")"+msg;
	}
    
	/**
	 * Resolves the host and opens a new socket for every message; any exception, including a
	 * failed connection, is only logged under "TCP".
	 */
	@Override
	protected Void doInBackground(Void... arg0)
	{
		try
		{
			InetAddress serverAddr = InetAddress.getByName(m_ServerIP);
		    Socket clientSocket1 = new Socket(serverAddr, m_ServerPort);	
			send_msg_by_BufferdWriter(clientSocket1, mMsg);
			
			recv_msg_by_BufferdReader(clientSocket1);
		}
		catch (Exception e)
		{
			Log.e("TCP", "C: Error2", e);
		}
		return null;
	}

	// Convert an integer to a 4 element byte array.
    private byte[] intToByteArray(int value) {
       ByteBuffer b = ByteBuffer.allocate(4);
       b.putInt(value);
       // optional, the initial order of a byte buffer is always BIG_ENDIAN.
       b.order(ByteOrder.LITTLE_ENDIAN); 
       return b.array(); 
    }
	
	  // Convert a 4 element byte array to an integer.
    private int byteArrayToInt(byte[] b) {
       byte[] b4 = new byte[4];
       for(int i=0;i<4;i++)
       {
           if (b.length+i<4)
               b4[i] = 0;
           else
               b4[i] = b[b.length+i-4];
       }
     ByteBuffer b1 = ByteBuffer.wrap( b4 );
     // optional, the initial order of a byte buffer is always BIG_ENDIAN.
     b1.order(ByteOrder.LITTLE_ENDIAN); 
     return b1.getInt();
    }
			
    // 길이 헤더를 앞에 붙이는 방식의 송수신
    private String recv_msg_by_BufferdReader4(Socket socket) throws IOException
    {
        // The first byte is read as the length, so it ranges from 0 to 255, or -1 at end of
        // stream; the payload goes only to logcat, and the method always returns the empty string.
        String sMsg="";
        
        if(socket.isClosed() == false) {
            try {
                BufferedInputStream reader = new BufferedInputStream(socket.getInputStream());
                int size = reader.read();
                if (size > 0){
                    byte[] c = new byte[size];
                    reader.read(c);
                    Log.w( "TCP", " recv data = "+ new String(c));
                }
            } catch (IOException e) {
                Log.e( "TCP", " error send_msg_by_OutputStream");
            }  finally {
                socket.close();
            }
        }
        
        return sMsg;
    }
    
    /**
     * Writes a four-byte length header from intToByteArray and then the message bytes in the
     * platform default charset, then closes the socket.
     */
    private void send_msg_by_BufferdWriter4(Socket socket, String msg) throws IOException {
		try {
		    BufferedOutputStream writer = new BufferedOutputStream(socket.getOutputStream());
		    byte[] bytesOut = msg.getBytes();
		    writer.write(intToByteArray(bytesOut.length));
		    writer.write(bytesOut);
            writer.flush();
		} catch (IOException e) {
		    Log.e( "TCP", " error send_msg_by_OutputStream");
		} finally {
            socket.close();
		}
    }
	
	/**
	 * Returns one line of the reply, or null if the stream ends first; the socket is closed in
	 * every case.
	 */
	private String recv_msg_by_BufferdReader(Socket socket) throws IOException
	{
	    String sMsg = "";
	    
	    if(socket.isClosed() == false) {
	        try {
	            BufferedReader reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));
	            sMsg = reader.readLine();
	        } catch (IOException e) {
	            Log.e( "TCP", " error send_msg_by_OutputStream");
	        } finally {
	            socket.close();
	        }   
	    }
	    return sMsg;
	}
	
	/**
	 * The PrintWriter flushes on println, so the line is sent before the finally block closes the
	 * socket.
	 */
	private void send_msg_by_BufferdWriter(Socket socket, String msg) throws IOException {
	    try {
	        PrintWriter out = new PrintWriter(new BufferedWriter (new OutputStreamWriter(socket.getOutputStream())),true);
	        out.println(msg);
	    } catch (IOException e) {
	        Log.e( "TCP", " error send_msg_by_OutputStream");
	    } finally {
	        socket.close();
	    }
	}
	
	@Override
	protected void onPostExecute(Void v)
	{
	}
	
	public static String GetCallStackString()
	{
		StringBuffer sb=new StringBuffer();
        // The first frame is this method itself, followed by each caller out to the thread root,
        // all joined by spaces.
        StackTraceElement[] stackElements=new Exception().getStackTrace();
        for(int i=0;i<stackElements.length;i++){
            sb.append(stackElements[i].toString()+" ");
        }
        
        return (sb.toString());
	}
	
	/**************************************************************************/
	// Reads the whole stream into a String
	private static String convertStreamToString(InputStream is) throws IOException 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies one byte at a time and decodes with the platform default charset.
		for (int i= is.read(); i!= -1; i= is.read()) baos.write(i);
		return baos.toString();
	}
	
	/**************************************************************************/
	private static String read_file(String sPath)
	{
		File file= new File(sPath);
		String content= null;  
		// We check for if the file exists and is a proper file. 
		if (file != null && file.exists()) 
		{
			try
			{
				FileInputStream fis= new FileInputStream(file);
				content= convertStreamToString(fis);
				fis.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				content= null;
			} 
		}
		
		return content;
	}
	
	/**************************************************************************/
	private static boolean Read_revolt_log_config_xml(String path, String fname) // ture/false
	{
		try {
			String root = Environment.getExternalStorageDirectory().getPath();

	        File file_path = new File(root + path);
			if (!file_path.isDirectory()) // path  file_path is not directory
				return false;

			String text = read_file(root+path+fname);
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// 외부 엔티티는 읽지 않고 빈 입력으로 대체
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource(new StringReader(text));
			Document doc = db.parse(is);
			
			// RevoltCPP: C++ 쪽 TCP 로그 서버 정보
			// enable="1" ==>> boolean 변경
			NodeList nodes = doc.getElementsByTagName("RevoltCPP");
			// getElementsByTagName returns an empty list, not null, when nothing matches. Then
			// item(0) is null and the C++ server is left off.
			if (nodes != null) {
				Element element = (Element) nodes.item(0);

				if (element != null && get_bool(element.getAttribute("enable")))
					m_CPP_TCPServer = element.getAttribute("ip") + ":" + element.getAttribute("port") + ":" + m_strTimeTag + element.getAttribute("save_file");
				else
					m_CPP_TCPServer = "";
			}

			// TAG 이름의 요소: 이 모듈의 로그 서버 및 파일 설정
			nodes = doc.getElementsByTagName(TAG);
			// When no element matches, item(0) is null and getAttribute throws; the catch block
			// then returns false.
			if (nodes == null)
				return false;
			
			Element element = (Element) nodes.item(0);
			// Attributes that are absent come back as the empty string, which get_bool treats as
			// false.
			if (get_bool(element.getAttribute("enable"))) {
				m_enable = true;
				m_ServerIP = element.getAttribute("ip"); 
				m_ServerPort = Integer.parseInt(element.getAttribute("port"));
				m_sLogFileName = element.getAttribute("save_file");
			}
			else {
				m_enable = false;
				m_ServerPort = 0; 
				return false;
			}
		} 
		catch(Exception e)
		{
			Log.i("disp", "err : "+e.getMessage());
			return false; 
		}
		
		return true; // true
	}	

	/**************************************************************************/
	private static boolean get_bool(final String config)
	{
		boolean check = false;
	    
		if (config.length() == 1)
		{
			int istrue = Integer.parseInt(config);
			if (istrue == 1) check = true;
		}
		else check = Boolean.parseBoolean(config);

		return check;
	}
	
	/**************************************************************************
	 // 로그 파일에 한 줄을 덧붙여 기록한다.
	 ***************************************************************************/
	public static void Javalog(String sLOG, Object... obj)
	{
		String root = Environment.getExternalStorageDirectory().getPath();
		File file_path = new File(root + m_sPath);
		if (!file_path.isDirectory()) {// path  file_path is not directory
			file_path.mkdirs();
		}

		if (sLOG == null || sLOG.length() == 0)
			return;

		if (obj.length != 0) sLOG = String.format(sLOG, obj);
		sLOG = getCurrentTime() + " " + sLOG + "\n";

		// m_sFileName_JavaLog is relative, so the storage root is prefixed here.
		File file_full = new File(root + m_sFileName_JavaLog);
		FileOutputStream fos1 = null;
		try {
			fos1 = new FileOutputStream(file_full, true);
			fos1.write((sLOG).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos1 != null) {
				try {
					fos1.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**************************************************************************
	 */
	private static String getCurrentTime()
	{
		// Fields are not zero-padded, matching the style of the file-name time tag.
		Calendar cal = Calendar.getInstance(); // 현재 날짜/시간 등의 각종 정보 얻기
		return String.format("%d-%d-%d %d:%d:%d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH)
				, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}
	
	/**************************************************************************
	 * 해당 DEVICE의 IP 가져오기.
	 */
	private static String GetMyIP()
	{
		// Falls back to this string when the local host lookup fails.
		String ip = "UnkownIP";
		try {
			ip= InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ip;
	}
	
    /*****************************************************************************
    * 외부 저장소 경로 기준으로 파일을 삭제한다.
    ******************************************************************************/ 
    private static boolean deleteFile(String file) 
    {
        String root = Environment.getExternalStorageDirectory().getPath();
        File file_full = new File(root+file);
        if (file_full != null && file_full.exists())
        {
            file_full.delete();
            return (true);
        }
        return (false);
    }

}
