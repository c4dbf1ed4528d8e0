/*
 * Gathers static helpers around one shared application Context: most getters query that context,
 * the package manager, system services or Build fields, and many are marked for native callers
 * that read client type, version, locale, device id, proxies and network state. The static context
 * field must be assigned before any of these run, because they dereference it directly.
 * Package-name checks decide the build flavor, and getClientType chains them in a fixed order.
 * HTTP proxy credentials that have been looked up are kept in the shared proxySettings list, so
 * later lookups for the same address and port reuse them.
 */
package com.fenvoro.lemonade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;

import com.fenvoro.app.PuffinActivity;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class LemonUtilities {

    /**
     * Shared application context read by most methods here; until it is assigned, those calls
     * throw NullPointerException.
     */
    public static Context context;

    static {
        Pattern.compile(
            "(?i)((?:http|https):\\/\\/|(?:inline|data|about|content|javascript|cloudmosa):)(.*)");
    }

    /**
     * Converts density-independent pixels to raw pixels with the current display metrics; for
     * example, 10 dip at density 2.0 gives 20.0.
     */
    public static float dipToPixels(int dip) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Removes children before the directory itself, because a directory can only be deleted once
     * it is empty; a plain file skips the loop and is deleted directly.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (String child : file.list()) {
                deleteRecursively(new File(file, child));
            }
        }
        file.delete();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that already holds a bitmap returns that same bitmap object, so the
        // caller shares it with the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as solid colors that report -1, are drawn into a
        // 1x1 bitmap, because creating a bitmap with a zero or negative dimension would throw.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the whole canvas so the drawable fills the bitmap; this changes the
        // bounds of the drawable that was passed in.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static ClientDelegate delegate;
    /**
     * Cache of HTTP proxy credentials matched by address and port; getProxyList is the only code
     * here that adds entries.
     */
    public static final ArrayList<ProxySetting> proxySettings = new ArrayList<>();
    public static String dataDirectory;
    // The version code stored in version.txt by the previous run.
    public static int savedVersion;
    public static int counter = 0;

    /**
     * The nested holder creates the default delegate only when it is first touched, since the JVM
     * initializes the holder class on first access.
     */
    public static final class DelegateHolder {
        public static final ClientDelegate.DefaultClientDelegate instance = new ClientDelegate.DefaultClientDelegate();
    }

    public LemonUtilities() {
    }

    /**
     * Falls back to the shared default delegate when none was assigned, and stores it so later
     * calls return the same object.
     */
    public static ClientDelegate getDelegate() {
        if (delegate == null) {
            delegate = DelegateHolder.instance;
        }
        return delegate;
    }

    /**
     * Reads a name from the application meta-data and keeps the literal default when the package
     * lookup fails or the key is absent.
     */
    public static String getActivityName() {
        String name = "Puffin";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            name = applicationInfo.metaData.getString("com.fenvoro.string.ACTIVITY_NAME", "Puffin");
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }

        return name;
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getAcceptLanguages() {
        context.getResources();
        // Uses system-wide resources, so the list reflects the locales the platform has assets
        // for, not this app's own resources.
        AssetManager am = Resources.getSystem().getAssets();
        String[] langList = am.getLocales();
        int len = langList.length;
        StringBuilder sb = new StringBuilder();
        // Joins entries with commas and no trailing separator: [en-US, fr] becomes "en-US,fr", and
        // an empty list gives an empty string.
        for(int i = 0; i < len; i++) {
            sb.append(langList[i]);
            if(i != len - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getCachePath() {
        File cacheDir = context.getCacheDir();
        return cacheDir.getAbsolutePath();
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getClientType() {
        String type = "";
        // Branches are tested top to bottom and the first match wins; because most use substring
        // checks, a longer package fragment must be tested before any shorter one it contains, as
        // the longer TV names are tested before their shorter forms and all of them before the
        // general isTv fallback. A package that matches nothing yields an empty string.
        if (isPuffinBuild()) {
            type = "lemon";
        } else if(isFreemium()) {
            type = "lemon_freemium";
        } else if (context.getPackageName().contains("puffinPlus")) {
            type = "lemon_plus";
        } else if (context.getPackageName().contains("puffinCloudappsPaid")) {
            type = "lemon_cloudapps_freemium";
        } else if (context.getPackageName().contains("puffinCloudappsDemo")) {
            type = "lemon_cloudapps_demo";
        } else if (isCloudStoreLava()) {
            type = "lemon_cloudstore_lava";
        } else if (context.getPackageName().contains("puffinCloudStore.Demo")) {
            type = "lemon_cloudstore_demo";
        } else if (isIncognito()) {
            type = "lemon_incognito_freemium";
        } else if (context.getPackageName().contains("puffinWorkspace")) {
            type = "lemon_workspace";
        } else if (context.getPackageName().contains("puffinLite")) {
            type = "lemon_freemium";
        } else if (isFacebook()) {
            type = "lemon_fb";
        } else if (isAcademy()) {
            type = "lemon_academy";
        } else if (context.getPackageName().contains("puffinDesktop.AIS")) {
            type = "lemon_desktop_ais";
        } else if (isDesktop()) {
            type = "lemon_desktop_demo";
        } else if(isChina()) {
            type = "lemon_china";
        } else if(context.getPackageName().contains("puffinFor")) {
            type = "lemon_xyz";
        } else if (context.getPackageName().contains("puffinTV.AIS")) {
            type = "lemon_tv_ais";
        } else if (context.getPackageName().contains("puffinTV.YouTube.AIS")) {
            type = "lemon_tv_youtube_ais";
        } else if (context.getPackageName().contains("puffinTV.YouTube")) {
            type = "lemon_tv_youtube";
        } else if (context.getPackageName().contains("puffinTV.Demo")) {
            type = "lemon_tv_demo";
        } else if (context.getPackageName().contains("puffinTV.CloudApps")) {
            type = "lemon_tv_cloud_apps";
        } else if (context.getPackageName().contains("puffinTV.FireOS") || (isTv() && Build.BRAND.equals("Amazon"))) {
            type = "lemon_tv_fireos_freemium";
        } else if (isTv()) {
            type = "lemon_tv_freemium";
        } else if (context.getPackageName().contains("puffinCloudBrowser") && context.getPackageName().contains("Demo")) {
            type = "lemon_cloudbrowser_demo";
        } else if (context.getPackageName().contains("puffinCloudBrowser") && context.getPackageName().contains("LAVA")) {
            type = "lemon_cloudbrowser_lava";
        } else if (context.getPackageName().contains("puffinChatGPT")) {
            type = "lemon_chatgpt";
        } else if (context.getPackageName().contains("puffinCloudPhone")) {
            type = "lemon_cloudphone_freemium";
        } else {
            type = "";
        }
        return type;
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getClientVersion() {
        String version = "";
        try {
            // Any failure, including a missing package, leaves the empty string as the result.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }

        return version;
    }

    @org.chromium.base.annotations.CalledByNative
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String deviceId = null;

        // Only one package flavor tries a telephony identifier: getDeviceId below API 26,
        // otherwise the IMEI and then the MEID; an exception from these calls, such as a missing
        // permission, leaves deviceId null.
        if (context.getPackageName().contains("puffinPlus")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (!isSdkAtLeast(Build.VERSION_CODES.O)) {
                    deviceId = tm.getDeviceId();
                } else {
                    deviceId = tm.getImei();

                    if (deviceId == null) {
                        deviceId = tm.getMeid();
                    }
                }
            } catch (Exception e) {
            }
        }

        // Without a telephony identifier, the id is built from the build serial, the secure
        // Android ID, the model and the manufacturer; most flavors also append the package name,
        // so each installed package gets a distinct id, while freemium, TV, TV AIS and cloud-store
        // lava builds omit it.
        if (deviceId == null) {
            deviceId = Build.SERIAL
                    + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + getModel() + getManufacturer();

            if (!isFreemium()
                    && !isTv()
                    && !context.getPackageName().contains("puffinTV.AIS")
                    && !isCloudStoreLava()) {
                deviceId += context.getPackageName();
            }
        }

        MessageDigest md = null;
        try {
            // The raw text is hashed with MD5, whose 16-byte digest becomes 32 hexadecimal
            // characters below.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(deviceId.getBytes(), 0, deviceId.length());
        byte[] m = md.digest();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < m.length; i++) {
            int nb = m[i] & 0xFF;
            // Pads small bytes with a leading zero so every byte gives exactly two characters;
            // byte 0x0a becomes 0a, not a.
            if (nb <= 0xf) {
                out.append("0");
            }
            out.append(Integer.toHexString(nb));
        }
        deviceId = out.toString().toUpperCase(Locale.ENGLISH);

        // Replace the last two hex digits with a check value derived from the rest.
        int deviceIdLen = deviceId.length();
        // Sums the numeric values of the first 30 characters, where uppercase hex letters A to F
        // count as 10 to 15, so the sum is at most 450 before the modulo.
        int sum = 0;
        for (int i = 0; i < deviceIdLen - 2; i++) {
            sum += Character.getNumericValue(deviceId.charAt(i));
        }

        // Worked example: a sum of 300 gives 300 % 256 = 44, appended as 2c; a sum of 10 gives 0a
        // after padding, so the id stays 32 characters long.
        final int CHECK_DIGIT = sum % 256;
        StringBuilder deviceIdWithCheckDigit = new StringBuilder(
                deviceId.substring(0, deviceIdLen - 2));
        if (CHECK_DIGIT <= 0xf) {
            deviceIdWithCheckDigit.append("0");
        }
        deviceIdWithCheckDigit.append(Integer.toHexString(CHECK_DIGIT));

        // Lowercasing at the end means the returned id is always 32 lowercase hexadecimal
        // characters.
        deviceId = deviceIdWithCheckDigit.toString().toLowerCase(Locale.ENGLISH);
        return deviceId;
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getLocale() {
        String locale;
        // China builds report zh-cn whatever the device locale is; elsewhere the language and
        // country are lowercased and joined with a dash, so US English gives en-us and a locale
        // with no country gives only the language.
        if (isChina()) {
            locale = "zh-cn";
        } else {
            StringBuffer localeBuffer = new StringBuffer();
            Locale localeDefault = Locale.getDefault();
            String lang = localeDefault.getLanguage();
            if (lang != null) {
                localeBuffer.append(lang.toLowerCase());
                String country = localeDefault.getCountry();
                if (country != null && !country.isEmpty()) {
                    localeBuffer.append("-").append(country.toLowerCase());
                }
            } else {
                localeBuffer.append("en");
            }
            locale = localeBuffer.toString();
        }
        return locale;
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    @org.chromium.base.annotations.CalledByNative
    public static ProxySetting[] getProxyList(String url) {
        // Asks the default ProxySelector which proxies apply to the URL and converts each
        // non-direct one into a ProxySetting.
        ProxySelector ps = ProxySelector.getDefault();
        URI uri = null;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            int schemeIndex = url.indexOf("://");
            String partialUrl = url.substring(schemeIndex + 3);
            int portOrPathIndex = partialUrl.indexOf("/");
            String shortUrl = url.substring(0, schemeIndex + 3 + portOrPathIndex + 1);
            try {
                uri = URI.create(shortUrl);
            } catch (IllegalArgumentException e2) {
                return new ProxySetting[]{};
            }
        }
        java.util.List<java.net.Proxy> proxies = ps.select(uri);

        // Counts the non-direct entries first so the result array has exactly the right size; HTTP
        // and SOCKS are the only other proxy types, so each counted entry fills one slot below.
        int count = 0;
        for (int i = 0; i < proxies.size(); i++) {
            if (proxies.get(i).type() != java.net.Proxy.Type.DIRECT) {
                count++;
            }
        }

        ProxySetting[] proxySettingList = new ProxySetting[count];

        int index = 0;
        for (int i = 0; i < proxies.size(); i++) {
            java.net.Proxy proxy = proxies.get(i);
            switch(proxy.type()) {
                case HTTP:
                    proxySettingList[index] = new ProxySetting();
                    // Type code 1 marks an HTTP proxy here and 3 marks a SOCKS proxy.
                    proxySettingList[index].mType = 1;

                    // Splits the address text at its last ':'. With no ':', the port is left
                    // unset.
                    // The text is "host:port" (InetSocketAddress.toString() would give "host/ip:port").
                    java.net.InetSocketAddress socketAddress = (java.net.InetSocketAddress) proxy.address();
                    String addressText = socketAddress.getHostString() + ":" + socketAddress.getPort();
                    int portIndex = addressText.lastIndexOf(":");
                    if (portIndex != -1) {
                        proxySettingList[index].mAddress = addressText.substring(0, portIndex);
                        proxySettingList[index].mPort = Integer.parseInt(addressText.substring(portIndex + 1));
                    } else {
                        proxySettingList[index].mAddress = addressText;
                    }

                    //retrieve username and password with address and port
                    boolean foundCached = false;
                    // A cached record with the same address and port supplies the credentials, so
                    // the client lookup for that address and port is skipped once it has been
                    // cached.
                    for(int j = 0; j < proxySettings.size(); j++) {
                        if(proxySettingList[index].mAddress.equals(proxySettings.get(j).mAddress) &&
                                proxySettingList[index].mPort == proxySettings.get(j).mPort) {
                            proxySettingList[index].mUsername = proxySettings.get(j).mUsername;
                            proxySettingList[index].mPassword = proxySettings.get(j).mPassword;
                            foundCached = true;
                            break;
                        }
                    }

                    // On a cache miss, credentials are requested from the running BrowserClient
                    // using the address and port plus a U or P suffix, then copied into a separate
                    // record, so the cache does not share the object returned to the caller; with
                    // no client instance the fields stay unset and nothing is cached, so a later
                    // call tries again.
                    if(! foundCached) {
                        BrowserClient client = BrowserClient.instance;
                        if(client != null) {
                            proxySettingList[index].mUsername = client.lcd(proxySettingList[index].mAddress + ":" + proxySettingList[index].mPort + ":U");
                            proxySettingList[index].mPassword = BrowserClient.instance.lcd(proxySettingList[index].mAddress + ":" + proxySettingList[index].mPort + ":P");
                            ProxySetting proxySettingRecord = new ProxySetting();
                            proxySettingRecord.mType = proxySettingList[index].mType;
                            proxySettingRecord.mAddress = proxySettingList[index].mAddress;
                            proxySettingRecord.mPort = proxySettingList[index].mPort;
                            proxySettingRecord.mUsername = proxySettingList[index].mUsername;
                            proxySettingRecord.mPassword = proxySettingList[index].mPassword;
                            proxySettings.add(proxySettingRecord);
                        }
                    }
                    index++;
                    break;
                case SOCKS:
                    // SOCKS entries carry only their type; address, port and credentials keep
                    // their default values.
                    proxySettingList[index] = new ProxySetting();
                    proxySettingList[index].mType = 3;
                    index++;
                    break;
                default:
                    break;
            }
        }

        return proxySettingList;
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getPublicPicturePath() {
        File pictureDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return pictureDir.getAbsolutePath();
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getOsVersion() {
        String release = Build.VERSION.RELEASE;
        // A release string of exactly N is reported as 6.0.99; any other value passes through
        // unchanged.
        if (release.equals("N")) {
            release = "6.0.99";
        }
        return release;
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getUAOsCpu() {
        StringBuffer osCpuString = new StringBuffer();

        osCpuString.append("Android ");

        String version = getOsVersion();
        // An empty release falls back to DEFAULT_OS and gives Android 1.0, while a release of 13
        // gives Android 13.
        if (version.length() > 0) {
            osCpuString.append(version);
        } else {
            osCpuString.append(DEFAULT_OS);
        }

        return osCpuString.toString();
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getUAPlatform() {
        StringBuffer platformString = new StringBuffer();
        // Produces the model, then Build/, then the build ID, in the form user-agent strings use.
        platformString.append(Build.MODEL).append(" Build/").append(Build.ID);
        return platformString.toString();
    }

    private static final String DEFAULT_OS = "1.0";

    @org.chromium.base.annotations.CalledByNative
    public static String getPackageName() {
        return context.getPackageName();
    }

    @org.chromium.base.annotations.CalledByNative
    public static String getTimezoneId() {
        return TimeZone.getDefault().getID();
    }

    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
        }

        return versionCode;
    }

    @org.chromium.base.annotations.CalledByNative
    public static boolean isNetworkReachable() {
        boolean isReachable = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true only when an active network reports itself available; a missing
        // connectivity service or no active network gives false.
        if (connMgr != null) {
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

            if (activeNetwork != null && activeNetwork.isAvailable()) {
                isReachable = true;
            }
        }

        return isReachable;
    }

    public static float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @org.chromium.base.annotations.CalledByNative
    public static int usingWiFi() {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);

        if (connectionManager == null) {
            return 0;
        }

        NetworkInfo netInfoMobile = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mobileConnected = false;
        if (netInfoMobile != null && netInfoMobile.isConnectedOrConnecting()) {
            mobileConnected = true;
        }

        NetworkInfo netInfoWifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiConnected = false;
        if (netInfoWifi != null && netInfoWifi.isConnectedOrConnecting()) {
            wifiConnected = true;
        }

        // Returns 1 when Wi-Fi is connected or connecting, even if mobile data is too; -1 when
        // only mobile data is; and 0 when neither is or the service is missing.
        if (wifiConnected) {
            return 1;
        } else if (mobileConnected) {
            return -1;
        }
        return 0;

    }

    @org.chromium.base.annotations.CalledByNative
    public static void killProcess() {
        // Kills the current process by its own pid, so the caller should not expect to continue
        // after this call.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static int getDimensionPixelSize(int key) {
        return context.getResources().getDimensionPixelSize(key);
    }

    public static int getAbsoluteTop(View view) {
        // Adds each view's top offset within its parent while walking up to the window's content
        // view, which counts as 0, so the view must lie inside that content view; a view 20 pixels
        // into a parent that is 100 pixels below the content gives 120.
        if (view != view.getRootView().findViewById(android.R.id.content)) {
            int top = view.getTop();
            top += getAbsoluteTop((View) view.getParent());
            return top;
        } else {
            return 0;
        }
    }

    public static boolean isPuffinBuild() {
        // Requires an exact case-insensitive package match, or any package containing the debug
        // package name.
        return (context.getPackageName().equalsIgnoreCase("com.fenvoro.puffin") || context.getPackageName().contains("com.fenvoro.puffin.debug"));
    }

    public static boolean isAcademy() {
        return context.getPackageName().contains("puffinAcademy");
    }

    /**
     * True for both cloud-apps packages and both cloud-store packages.
     */
    public static boolean isCloudApps() {
        return context.getPackageName().contains("puffinCloudappsPaid") ||
                context.getPackageName().contains("puffinCloudappsDemo") ||
                isCloudStoreLava() || context.getPackageName().contains("puffinCloudStore.Demo");
    }

    public static boolean isCloudStoreLava() {
        return context.getPackageName().contains("puffinCloudStore.LAVA");
    }

    public static boolean isDesktop() {
        return context.getPackageName().contains("puffinDesktop");
    }

    public static boolean isFacebook() {
        return context.getPackageName().contains("puffinFB");
    }

    public static boolean isFreemium() {
        // Either of two package-name fragments marks a freemium build.
        return context.getPackageName().contains("puffinFree") || context.getPackageName().contains("puffinx");
    }

    public static boolean isChina() {
        // Unlike most checks here, this one needs an exact package-name match, so it covers only
        // the release and debug packages.
        return (context.getPackageName().equals("com.fenvoro.puffin.china") || context.getPackageName().equals("com.fenvoro.puffin.china.debug"));
    }

    public static boolean isIncognito() {
        return context.getPackageName().contains("puffinIncognito");
    }

    public static boolean isTv() {
        return context.getPackageName().contains("puffinTV");
    }

    public static boolean isSdkAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    private static native int akwk(int value);

    public static void openMarketPage(PuffinActivity puffinActivity) {
        try {
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            String url = "market://details?id=" + packageName;
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            puffinActivity.startActivity(intent);
        } catch(Exception e) {
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored and an IOException from close is discarded, so it can be
        // called from a finally block without a try of its own.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static Thread.UncaughtExceptionHandler defaultHandler = null;

}
