package com.alveno.discountsunlocked.Tools;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Blocking HTTP GET calls with retries, plus a network-state check. mContext is used only to build
 * the failure dialog.
 */
public class HttpServices {

    Context mContext;

    public HttpServices(Context context ) {
        mContext     = context;
    }

    private HttpClient mHttpClient = null;

    /**
     * creates HttpClient object for http connection
     */
    @SuppressWarnings("deprecation")
    private HttpClient createHttpClient() {
        /*
         * Create and initialize HTTP parameters
         */
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // These settings apply to the client. The response body below is decoded by
        // InputStreamReader with the platform default charset, not this one.
        HttpProtocolParams.setContentCharset(params,"ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, true);

        /*
         * Create and initialize scheme registry
         */
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Both schemes are registered, so this client serves http and https URLs alike. The
        // content endpoints are plain http.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),443));

        /*
         * Create an HttpClient with the ThreadSafeClientConnManager. This
         * connection manager must be used if more than one thread will be using the HttpClient.
         */
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    /**
     * creates HttpClient object for https connection
     */
    @SuppressWarnings("deprecation")
    private HttpClient createHttpsClient() {
        /*
         * Create and initialize HTTP parameters
         */
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params,"ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, true);

        /*
         * Create and initialize scheme registry
         */
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only https is registered here, so an http URL cannot be sent with this client.
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),443));

        /*
         * Create an HttpClient with the ThreadSafeClientConnManager. This
         * connection manager must be used if more than one thread will be using the HttpClient.
         */
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    /**
     * Releases the pooled connections of mHttpClient, if there is one.
     */
    private void shutdownHttpClient()
    {
        if(mHttpClient!=null && mHttpClient.getConnectionManager()!=null)
        {
            mHttpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Maximum number of attempts, counting the first one.
     */
    private static int RETRIES = 10;

    /**
     * reties the connection with the restful-webservice
     * @param serviceUrl
     * @return http-response
     * @throws Exception
     */
    public String executeHttpGetWithRetry(String serviceUrl, String params) throws Exception
    {
        // Attempts follow one another with no delay. Failures before the last only print their
        // message. After the last failure a dialog is shown and null is returned instead of
        // throwing.
        int count=0;
        String strResp = null;
        while(count < RETRIES){
            ++count;
            try {
                // An I/O failure throws like any other, so it is retried too.
                strResp = executeHttpGet(serviceUrl,params);
                break;
            } catch (Exception e) {
                if(count < RETRIES){
                    System.out.println(e.getMessage());
                }else{
                    shutdownHttpClient();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle("Http service failure. Please check your Internet connection and try again.");
                    dialog.setMessage("Error: "+e.getMessage()+" - "+String.valueOf(e.getCause()));
                    dialog.show();
                }
            }
        }
        return strResp;
    }


    /**
     * request http GET response from the restful-webservice for the given url and uri
     * @param _url
     * @param params
     * @return http-response
     * @throws Exception
     */
    private String executeHttpGet(String _url, String params) throws Exception
    {
        BufferedReader in = null;
        try {
            //Replace whitespaces into %20 in the url
            String url = _url.replaceAll(" ", "%20") + params.replaceAll(" ", "%20");

            // Each request builds a new client with its own connection manager, shut down below.
            HttpClient client = mHttpClient = createHttpClient();

            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder("");
            String line = "";
            // Every line gets the platform separator appended, so a non-empty result always ends
            // with one.
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            return sb.toString();
        } catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        } finally {
        if (in != null) {
            try {
            in.close();
            } catch (IOException e) {
            e.printStackTrace();
            }
        }
        shutdownHttpClient();
        }
    }


    /**
     * Checks internet connection status and settings
     * @param context
     * @return
     */
    public boolean checkInternetConnection(Context context) {
        // True only when an active network exists and is both connected and available.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = connectivity.getActiveNetworkInfo();

        if(i!=null){
            if(i.isConnected())
                return i.isAvailable();
            else
                return false;
        }
        else
            return false;
    }
}
