package ice.htmlbrowser;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

class BrowserURLLoader {

    private boolean connected = false;

    private InputStream cachedStream;
    private boolean contentIsImage=false;
    private URLConnection uc;

    static CookieSupport cookies=new CookieSupport();
    
    private static Hashtable imageCache=new Hashtable(); // URL -> Image
    private String postData;
    private URL url,referer;
    private Component component; // used for modal auth dialog.
    BrowserURLLoader(URL url) {
	this.url = url;
    }
    BrowserURLLoader(URL url,String postData,Component component,URL referer) {
	this.url=url;
	if (postData!=null&&postData.length()<1) postData=null;
	this.postData=postData;
	this.component=component;
	this.referer=referer;
    }
    byte[] readBytes() {
	byte[] b = null;
	byte[] old;
	int available=0, read=0;
	byte[] buffer=new byte[4096];
        InputStream is=null;
	try {
	    is=getInputStream();
	    DataInputStream dis = new DataInputStream(is);
	    do {
		while ((read=dis.read(buffer)) == 0);
		if (read > 0) {
		    old = b;
		    b=new byte[available+read];
		    for (int i=0;i < available; i++) {
			b[i]=old[i];
		    }
		    for (int i=0;i < read; i++) b[i + available]=buffer[i];
		    available+=read;
		}
	    } while (read >= 0);
	    dis.close();
	} catch (IOException e) {
	    disconnect();
	    return null;
	}
	return b;
    }

    Image getImage() {
	Image i=(Image)imageCache.get(url);
	if (i!=null) {
	    return i;
	}
	Toolkit tk=Toolkit.getDefaultToolkit();
        if (contentIsImage) {
	    try {
		Object content=getContent();
		if (content instanceof ImageProducer) {
		    i=tk.createImage((ImageProducer)content);		   
		    imageCache.put(url,i);
		}
	    } catch (IOException e) {}
	} else {
	    i=tk.getImage(url);
	}
	return i;
    }

    private void connect() throws IOException {

	if (connected) return;

	getConnection(); // make sure uc set

	if (uc != null) {
	    uc.connect();
	    connected = true;
	}
    }

    void disconnect() {
	if (!connected) return;

	if (uc instanceof HttpURLConnection) {
	    ((HttpURLConnection)uc).disconnect();
	}
        
	connected = false;
	uc=null;
	cachedStream=null;
    }

    String getContentType() {

	try {
	    getInputStream();
	} catch (IOException e) {
	}

	if (uc == null) {
	    return null;
	} else {
	    return uc.getContentType();
	}
    }

    Object getContent() throws IOException {
	getInputStream();
	return uc.getContent();
    }
    private void writeForm() throws IOException {
	// apply outstream		
	uc.setDoOutput(true);
	uc.setRequestProperty("Content-type","application/x-www-form-urlencoded");
	BufferedWriter bos=new BufferedWriter(new OutputStreamWriter(uc.getOutputStream()));
	bos.write(postData);
	bos.flush();
	bos.close();
    }
    InputStream getInputStream() throws IOException {

	if (cachedStream != null) {
	    return cachedStream;
        }
	InputStream is=null;
	try {
	boolean finished=false; //false means a need to loop again for redirect, authorization or other reason requiring a second shot.
	int tries=0;//used for proxy & www authentication
	int endlessLoop=0;//Used to break endless redirections.
	int formWrites=0;
	IOException failure=null; // the error of a status that came without a page to show

	String realm="";
	do {

	    getConnection();

            // create HTTP headers and disable client HTTP redirection.
	    if (uc instanceof HttpURLConnection) {
		try {// disable client redirect where the JDK supports it.
		    Class c=uc.getClass();
		    c.getMethod("setInstanceFollowRedirects",new Class[]{boolean.class}).invoke(uc,new Object[]{Boolean.FALSE});
		} catch (Exception e) {}

                if (referer != null) {
                    uc.setRequestProperty("Referer",referer.toExternalForm());
                }
		
		// Apply any cookies to the connection
		try {
		    cookies.sendCookies(url,uc);
		} catch (Throwable e) {
		    System.err.println("Could not apply a cookie");
		}

		// null returned if none.
		String auth=BrowserTools.authFor(url);
		if (auth!=null) uc.setRequestProperty("Authorization", auth);
                
		// only write form data if not doing redirection.
                if (postData != null && endlessLoop == 0) {
                    writeForm();
		    if (++formWrites >1) {
			postData=null;
		    }
                }
	    }
	    
	    connect();
		    
		try {
		    is=uc.getInputStream();

		} catch (IOException e) { // an HTTP error status: show the page the server sent with it
		    if (uc instanceof HttpURLConnection) is=((HttpURLConnection)uc).getErrorStream();
		    failure=e;
		}catch (NullPointerException e) {
        System.err.println("Internal error : uc="+uc+" url="+uc.getURL());
        disconnect();
        connect();
		}
		

		if (uc instanceof HttpURLConnection) {
        // cookies changed while posting a form: send the request again
		    if (cookies.receiveCookies(url,uc)&&postData!=null) {
			disconnect();
			finished=false; // invoke the do/while
			continue;
		    }
                    

		    HttpURLConnection http=(HttpURLConnection)uc;
		    int code=http.getResponseCode();
		    if (code >=300 && code <=305 && code!=304) { // follow redirects ourselves
			String location=http.getHeaderField("Location");

			if (location!=null&&endlessLoop < 10) {
			    try {
				url=new URL(http.getURL(),location);
				endlessLoop++;
				finished=false; // redirect is needed - we arent finished
				disconnect(); // force another connection
			    } catch (MalformedURLException e) {
				finished=true;
			    }
			} else {
			    finished=true;
			}
		    }  else if (code==HttpURLConnection.HTTP_UNAUTHORIZED) {
		
		// Server authorization.
		disconnect();
		BrowserTools bt=new BrowserTools(component);
	
		
		// Get the realm
		String authInfo = http.getHeaderField("WWW-Authenticate");
		if (authInfo == null) authInfo = ""; // no realm given
		
		// Reading "WWW-Authenticate: Basic realm="..."
		int realmOffset = authInfo.indexOf("realm", 0);
		// now at "="
		if (realmOffset != -1) {
		    realmOffset += ("realm".length());
		}
		// parse off the double-quoted string after the realm attribute, or the unquoted rest
		int openQuote = authInfo.indexOf("\"", realmOffset);
		realm=openQuote<0 ? authInfo.substring(authInfo.indexOf('=', realmOffset)+1).trim() : authInfo.substring(openQuote+1,authInfo.indexOf("\"",openQuote+1));

                // first time we make allowance of a prior success.
                if (tries > 1&&(tries&1)==0) {
                    bt.forget(realm,url);
                }
                tries++;
		String auth=bt.authorize(realm, url);
		if (auth==null) {
		    tries=10; // force error
		}

	    } else if (code==HttpURLConnection.HTTP_PROXY_AUTH) { // Proxy authorization
		
		disconnect();
		BrowserTools bt=new BrowserTools(component);
		
		// Get the realm
		String authInfo = http.getHeaderField("Proxy-Authenticate");
		if (authInfo == null) authInfo = ""; // no realm given
		
		// Reading "Proxy-Authenticate: Basic realm="..."
		int realmOffset = authInfo.indexOf("realm", 0);
		// now at "="
		if (realmOffset != -1) {
		    realmOffset += "realm".length();
		}
		// parse off the double-quoted string after the realm attribute, or the unquoted rest
		int openQuote = authInfo.indexOf("\"", realmOffset);
		realm=openQuote<0 ? authInfo.substring(authInfo.indexOf('=', realmOffset)+1).trim() : authInfo.substring(openQuote+1,authInfo.indexOf("\"",openQuote+1));

                // first time we make allowance of a prior success.
                if (tries > 1&&(tries&1)==0) {
                    bt.forget(realm,url);
                }
                tries++;
		String auth=bt.authorize(realm, null );
		if (auth==null) {
                    bt.forget(realm, null);
                    tries=10; // force error
		} else {
		getConnection();
                ((HttpURLConnection)uc).setRequestProperty("Proxy-Authorization", auth);
		}
            } else if (code==HttpURLConnection.HTTP_NOT_FOUND) {
                throw new IOException("URL Not Found");
            } else { // We are ready to render

                finished=true;
		if (tries<=5&&tries>0) {
		    contentIsImage=true; // load images through getContent after a satisfied 401
		}
	    }	     
	} else {
	    finished=true;
	}
	    if (tries>5) {
	    // tell user to go away.						
		BrowserTools.forget(realm,url);
		throw new BrowserAuthException("<HEAD>"+
					       "<TITLE>Authorization Required</TITLE>"+
					       "</HEAD>"+
					       "<BODY>"+
					       "<H1>Authorization Required</H1>"+
					       "This server could not verify that you are authorized to access "+
					       "the document you requested.  Either you supplied the wrong "+
					       "credentials (e.g., bad password), or your browser doesn't "+
					       "understand how to supply the credentials required.<P>"+
					       "</BODY>");
	    }
	    
	} while (finished==false);
	if (is==null&&failure!=null) throw failure;
    } catch (BrowserAuthException e) {
	throw e;
    }catch (IOException e) {
	throw e;
    }
	    
	cachedStream=is;
    return is;
    }
    URLConnection getConnection() throws IOException {

	if ( uc==null && url!=null ) {
	    uc=url.openConnection();
	}
	return uc;

    }
    
}
