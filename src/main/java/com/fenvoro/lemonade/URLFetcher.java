/*
 * Performs one HTTP request for native code and blocks the calling thread until the answer
 * arrives. Native code creates an instance through getInstanceNativeCallback, applies headers,
 * timeouts, method, post data and certificate settings to the shared client and request builders,
 * then calls StartNativeCallback, which enqueues the call and waits on lock. The asynchronous
 * callback stores the headers and passes code, message, timeout flag and body to completeRequest,
 * which stores them and wakes the waiter; the synchronized getters then read the results. Settings
 * only take effect when applied before StartNativeCallback, because execute builds the client and
 * request at that point.
 */
package com.fenvoro.lemonade;

import androidx.annotation.Keep;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;

import unnamed.ByteSource;
import unnamed.BytesRequestBody;
import unnamed.ContentType;
import unnamed.CustomHostnameVerifier;
import unnamed.HeaderList;
import unnamed.HttpCall;
import unnamed.HttpCallback;
import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpUtils;
import unnamed.PlatformSupport;
import unnamed.WebUrl;

public class URLFetcher {
   /**
    * Parsed once in the constructor; its protocol decides whether the certificate and hostname
    * settings apply.
    */
   public final URL url;
   /**
    * Monitor that StartNativeCallback waits on and completeRequest notifies; it is separate from
    * the instance monitor that guards the result fields.
    */
   public final Object lock;
   /**
    * Holds proxy, timeout, redirect and TLS settings; execute builds a fresh HttpClient from it.
    */
   public final HttpClient.Builder clientBuilder;
   public final HttpRequest.Builder requestBuilder;
   /**
    * Empty means no request body; any other value is sent as a form-encoded body.
    */
   public String postData = "";
   public String method = "GET";
   public boolean enableRedirect = true;
   public String responseBody = "";
   /**
    * Stays 0 until the request completes, and is 0 after a transport failure.
    */
   public int responseCode;
   public boolean timedOut;
   public String errorMessage;
   public CustomHostnameVerifier hostnameVerifier;
   /**
    * Null until a response arrives, and still null after a failure.
    */
   public HttpHeader[] headers;
   /**
    * Null if the static parse fails; execute then encodes the body as UTF-8 and sends it with no
    * media type.
    */
   public static final ContentType FORM_MEDIA_TYPE;

   public URLFetcher(String urlString) throws IOException {
      // A string that java.net.URI rejects is reported here as an IOException, before URL parsing
      // runs.
      try {
         new URI(urlString);
      } catch (URISyntaxException e) {
         throw new IOException(e);
      }

      this.url = new URL(urlString);
      this.lock = new Object();
      // Only the first proxy entry counts; an empty list, or a first entry of type 0, means a
      // direct connection.
      ProxySetting[] proxies = LemonUtilities.getProxyList(this.url.toString());
      boolean useProxy = proxies.length > 0 && proxies[0].mType != 0;
      this.clientBuilder = new HttpClient.Builder();
      HttpRequest.Builder builder = new HttpRequest.Builder();

      WebUrl.Builder urlBuilder = new WebUrl.Builder();
      urlBuilder.parse(null, this.url.toString());
      builder.url = urlBuilder.build();

      this.requestBuilder = builder;

      if (useProxy) {
         // Types 1 and 2 both become an HTTP proxy using the default Java authenticator; any other
         // nonzero type sets no proxy.
         if (proxies[0].mType == 2 || proxies[0].mType == 1) {
            InetSocketAddress address = new InetSocketAddress(proxies[0].mAddress, proxies[0].mPort);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
            this.clientBuilder.proxy = proxy;
            this.clientBuilder.proxyAuthenticator = Authenticator.JAVA_NET_AUTHENTICATOR;
         }
      }

      this.responseCode = 0;
      this.timedOut = false;
      this.errorMessage = "";
      this.hostnameVerifier = null;
   }

   // Native call
   public static URLFetcher getInstanceNativeCallback(String url) {
      // Returns null instead of throwing on any failure, including a bad URL, so native code must
      // check the result.
      try {
         URLFetcher instance = new URLFetcher(url);
         return instance;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Fields are written under the fetcher's monitor, which the getters also take, and the notify
    * happens inside it. A woken StartNativeCallback therefore blocks on synchronized(this) until
    * all four fields are set.
    */
   public static void completeRequest(URLFetcher fetcher, int responseCode, String errorMessage, boolean timedOut, String responseBody) {
      synchronized (fetcher) {
         fetcher.responseCode = responseCode;
         fetcher.errorMessage = errorMessage;
         fetcher.timedOut = timedOut;
         fetcher.responseBody = responseBody;
         synchronized (fetcher.lock) {
            fetcher.lock.notify();
         }

         fetcher.url.toString();
      }
   }

   // Native call
   public void addExtraHttpHeadersNativeCallback(String key, String value) {
      // HeaderList checks the name and value first, so an invalid header throws here instead of at
      // send time.
      HeaderList.Builder headerBuilder = this.requestBuilder.headers;
      headerBuilder.getClass();
      HeaderList.checkName(key);
      HeaderList.checkValue(value, key);
      headerBuilder.add(key, value);
   }

   // Native call
   public void addHostnamesNativeCallback(String[] hostnames) {
      // Ignored for URLs that are not https. With no verifier yet, it first loads the bundled
      // certificate file from the data directory, which always leaves hostnameVerifier non-null,
      // then appends every name to it.
      if (this.url.getProtocol().equals("https")) {
         if (this.hostnameVerifier == null) {
            this.setCACertFileNativeCallback(LemonUtilities.dataDirectory + "app_certificate/cacert.pem");
         }

         CustomHostnameVerifier verifier = this.hostnameVerifier;
         verifier.getClass();
         for (int i = 0; i < hostnames.length; i++) {
            verifier.hostnames.add(hostnames[i]);
         }
      }
   }

   // Native call
   public String StartNativeCallback() {
      // Blocks until completeRequest notifies lock, then returns the body; after an interrupt it
      // returns whatever body is stored, at first the empty string.
      try {
         synchronized (this.lock) {
            // Started while holding the lock, so an answer cannot notify before the wait begins.
            this.execute();
            this.lock.wait();
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      synchronized (this) {
         return this.responseBody;
      }
   }

   /**
    * Builds the request and the client from the current builder state and enqueues the call; it
    * returns at once, and the result arrives through the anonymous callback.
    */
   public final void execute() {
      BytesRequestBody body = null;
      // With empty postData the body stays null and the method is sent without one.
      if (!this.postData.isEmpty()) {
         ContentType mediaType = FORM_MEDIA_TYPE;
         String content = this.postData;
         Charset charset = HttpUtils.UTF_8;
         // The charset comes from the form type's charset parameter when it names a valid one.
         // Otherwise UTF-8 is used and the type is parsed again with "; charset=utf-8" appended,
         // so the sent type names the charset that was used.
         if (mediaType != null) {
            charset = null;
            try {
               String charsetName = mediaType.charset;
               if (charsetName != null) {
                  charset = Charset.forName(charsetName);
               }
            } catch (IllegalArgumentException ignored) {
            }

            if (charset == null) {
               charset = HttpUtils.UTF_8;
               StringBuilder stringbuilder = new StringBuilder();
               stringbuilder.append(mediaType);
               stringbuilder.append("; charset=utf-8");
               try {
                  mediaType = ContentType.parse(stringbuilder.toString());
               } catch (IllegalArgumentException e) {
                  mediaType = null;
               }
            }
         }

         byte[] bytes = content.getBytes(charset);
         int length = bytes.length;

         long contentLength = (long) bytes.length;
         long offset = 0;

         long byteCount = (long) length;

         byte[] emptyBytes = HttpUtils.EMPTY_BYTES;
         // With offset 0 and a count equal to the length, the check holds for any body: for 10
         // bytes, (0|10) >= 0, 0 <= 10 and 10 - 0 >= 10.
         if ((offset | byteCount) >= 0L && offset <= contentLength && contentLength - offset >= byteCount) {
            body = new BytesRequestBody(length, mediaType, bytes);
         } else {
            throw new ArrayIndexOutOfBoundsException();
         }

      }

      this.requestBuilder.setMethod(this.method, body);
      HttpRequest request = this.requestBuilder.build();

      this.url.toString();
      // The redirect flag is copied into the builder only now, so setEnableRedirectNativeCallback
      // takes effect whenever it is called before the start.
      this.clientBuilder.followRedirects = this.enableRedirect;

      HttpClient client = new HttpClient(this.clientBuilder);
      HttpCall call = new HttpCall(client, request, false);
      call.eventListener = client.eventListenerFactory.listener;

      final URLFetcher fetcher = this;

      HttpCallback callback = new HttpCallback() {
         public final void onResponse(HttpResponse response) {
            HeaderList responseHeader = response.headers;
            // namesAndValues holds names and values interleaved, so 6 entries give 3 headers, read
            // by index through name(h) and value(h).
            headers = new URLFetcher.HttpHeader[responseHeader.namesAndValues.length / 2];

            for (int h = 0; h < headers.length; ++h) {
               headers[h] = new HttpHeader(responseHeader.name(h), responseHeader.value(h));
            }

            int responseStatusCode = response.code;

            // Only 2xx codes count as success. For any other code, such as 404, errorMessage takes
            // the response's status message, and the body is still read.
            boolean isSuccessful = responseStatusCode >= 200 && responseStatusCode < 300;
            String errorMessage;
            if (isSuccessful) {
               errorMessage = "";
            } else {
               errorMessage = response.message;
            }

            ByteSource readableContent = response.body.source();

            String responseText;
            try {
               ContentType mediaType = response.body.contentType();
               Charset checkedCharset;
               // The declared charset, or UTF-8 when none or an invalid one is given, is passed
               // with the content to detectCharset, which returns the charset used to decode the
               // text.
               if (mediaType != null) {
                  checkedCharset = HttpUtils.UTF_8;
                  try {
                     String charset = mediaType.charset;
                     if (charset != null) {
                        checkedCharset = Charset.forName(charset);
                     }
                  } catch (IllegalArgumentException ignored) {
                  }
               } else {
                  checkedCharset = HttpUtils.UTF_8;
               }

               Charset actualCharset = HttpUtils.detectCharset(readableContent, checkedCharset);

               responseText = readableContent.readString(actualCharset);
            } finally {
               // The source is closed even if decoding throws.
               HttpUtils.closeQuietly(readableContent);
            }

            String url = response.request.url.urlString;
            boolean timedOut = false;
            URLFetcher.completeRequest(fetcher, responseStatusCode, errorMessage, timedOut, responseText);
         }

         // Transport failures report code 0 and an empty body; only a SocketTimeoutException sets
         // timedOut.
         public final void onFailure(IOException e) {
            String errorMessage = e.getMessage();
            boolean timedOut = e instanceof SocketTimeoutException;
            URLFetcher.completeRequest(fetcher, 0, errorMessage, timedOut, "");
         }
      };

      // Marks the new call as executed under its own monitor; a second start of the same call
      // would throw.
      synchronized (call) {
         if (call.executed) {
            throw new IllegalStateException("Already Executed");
         }

         call.executed = true;
      }

      call.callTracker.callStackTrace = PlatformSupport.current.callerStackTrace();
      call.eventListener.getClass();
      // The call is enqueued rather than run inline, so execute returns and StartNativeCallback
      // goes on to wait.
      client.dispatcher.enqueue(call.new QueuedCall(callback));
   }

   // Native call
   public synchronized String getErrorMessageNativeCallback() {
      // Synchronized like completeRequest, so the getters read the values it wrote; before
      // completion they return the initial values.
      return this.errorMessage;
   }

   // Native call
   public synchronized int getResponseCodeNativeCallback() {
      return this.responseCode;
   }

   // Native call
   public synchronized HttpHeader[] getResponseHeadersNativeCallback() {
      // Returns null before a response arrives and after a failure.
      return this.headers;
   }

   // Native call
   public synchronized boolean isTimeoutNativeCallback() {
      return this.timedOut;
   }

   // Native call
   public void setCACertFileNativeCallback(String certPath) {
      // For https only, builds a BKS key store from the file named by the javax.net.ssl.trustStore
      // property, or an empty one when the property is unset. Every X.509 certificate in certPath
      // is added under the aliases custom0, custom1 and so on, and a TLS socket factory, a trust
      // verifier and a fresh CustomHostnameVerifier are installed on the client builder.
      if (this.url.getProtocol().equals("https")) {
         try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            FileInputStream trustStore = null;

            try {
               String trustStorePath = System.getProperty("javax.net.ssl.trustStore");
               if (trustStorePath != null) {
                  trustStore = new FileInputStream(trustStorePath);
               }

               keyStore.load(trustStore, (char[])null);
            } finally {
               LemonUtilities.closeQuietly(trustStore);
            }

            FileInputStream fisCert = null;

            try {
               fisCert = new FileInputStream(certPath);
               Collection certificates = CertificateFactory.getInstance("X.509").generateCertificates(fisCert);
               int i = 0;

               for(Iterator iterator = certificates.iterator(); iterator.hasNext(); ++i) {
                  Certificate certificate = (Certificate)iterator.next();
                  keyStore.setCertificateEntry("custom" + i, certificate);
               }
            } finally {
               LemonUtilities.closeQuietly(fisCert);
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509TrustManager is required, because that single manager also feeds the
            // trust verifier.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
               throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            X509TrustManager trustManager = (X509TrustManager)trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            // A new verifier replaces any earlier one, so hostnames added before this call are
            // dropped; call this before the hostname setters.
            this.hostnameVerifier = new CustomHostnameVerifier();
            HttpClient.Builder clientBuilder = this.clientBuilder;
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            clientBuilder.getClass();
            if (sslSocketFactory == null) {
               throw new NullPointerException("sslSocketFactory == null");
            } else if (trustManager == null) {
               throw new NullPointerException("trustManager == null");
            } else {
               clientBuilder.sslSocketFactory = sslSocketFactory;
               clientBuilder.trustVerifier = PlatformSupport.current.createTrustVerifier(trustManager);
               CustomHostnameVerifier verifier = this.hostnameVerifier;
               if (verifier == null) {
                  throw new NullPointerException("hostnameVerifier == null");
               } else {
                  clientBuilder.hostnameVerifier = verifier;
               }
            }
         } catch (Exception e) {
            // Any failure is appended to errorMessage rather than thrown. The hostname setters
            // still get a verifier to hold their names, but the client keeps its default checks.
            this.errorMessage = this.errorMessage + e.getMessage();
            e.printStackTrace();
            if (this.hostnameVerifier == null) {
               this.hostnameVerifier = new CustomHostnameVerifier();
            }
         }

      }
   }

   // Native call
   public void setConnectTimeoutNativeCallback(int milliseconds) {
      // Sets only the connect timeout. setTimeoutNativeCallback sets the connect, read and write
      // timeouts together, and whichever call runs last decides the connect value.
      long timeout = (long) milliseconds;
      TimeUnit unit = TimeUnit.MILLISECONDS;
      HttpClient.Builder clientBuilder = this.clientBuilder;
      clientBuilder.getClass();
      clientBuilder.connectTimeout = HttpUtils.durationMillis(timeout, unit);
   }

   // Native call
   public void setHostnameNativeCallback(String hostname) {
      // For https the name goes to the verifier, after loading the default certificate file if
      // needed; for other schemes it is sent as an added Host header instead.
      if (this.url.getProtocol().equals("https")) {
         if (this.hostnameVerifier == null) {
            this.setCACertFileNativeCallback(LemonUtilities.dataDirectory + "app_certificate/cacert.pem");
         }

         this.hostnameVerifier.hostname = hostname;
      } else {
         HeaderList.Builder headerBuilder = this.requestBuilder.headers;
         headerBuilder.getClass();
         HeaderList.checkName("Host");
         HeaderList.checkValue(hostname, "Host");
         headerBuilder.add("Host", hostname);
      }

   }

   // Native call
   public void setPostDataNativeCallback(String postData) {
      // Also switches the method to POST; a later setMethodNativeCallback still overrides it.
      this.postData = postData;
      this.method = "POST";
   }

   // Native call
   public void setTimeoutNativeCallback(int milliseconds) {
      long timeout = (long) milliseconds;
      TimeUnit unit = TimeUnit.MILLISECONDS;

      HttpClient.Builder clientBuilder = this.clientBuilder;

      clientBuilder.getClass();
      clientBuilder.connectTimeout = HttpUtils.durationMillis(timeout, unit);
      clientBuilder.readTimeout = HttpUtils.durationMillis(timeout, unit);
      clientBuilder.writeTimeout = HttpUtils.durationMillis(timeout, unit);
   }

   // Native call
   public void setEnableRedirectNativeCallback(boolean followRedirects) {
      this.enableRedirect = followRedirects;
   }

   // Native call
   public void setMethodNativeCallback(String method) {
      this.method = method;
   }

   static {
      ContentType formType;
      try {
         formType = ContentType.parse("application/x-www-form-urlencoded");
      } catch (IllegalArgumentException e) {
         formType = null;
      }

      FORM_MEDIA_TYPE = formType;
   }

   /**
    * Kept from code shrinking. It is an inner class, so each instance also holds a reference to
    * its URLFetcher.
    */
   @Keep
   public class HttpHeader {
      public String key;
      public String value;

      public HttpHeader(String key, String value) {
         this.key = key;
         this.value = value;
      }
   }
}
