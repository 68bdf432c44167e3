/*
 * Talks to the Linquet server for the app. Register, login, logout and password reset run on the
 * caller's thread, send form data or a query through HttpClient, and return the server's Status
 * string. They return "9" when offline or when no usable reply comes back, and "99" on an
 * exception; logout returns "9" in that case too. The other public methods check for a network,
 * and sometimes a saved username, then hand this client to a worker thread that makes the request.
 * One static HttpClient with a thread-safe connection manager is shared by every instance, while
 * sendTagBroadcast, isSuccessStatus and refreshPhoneMac have no caller in this file.
 */
package com.melvobex.linquet.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.melvobex.linquet.model.GpsLocation;
import com.melvobex.linquet.model.Tag;
import com.melvobex.linquet.util.LinquetApplication;
import com.melvobex.linquet.util.NetworkUtils;
import com.melvobex.linquet.util.AppPrefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class LinquetApiClient {
    /**
     * 手机的MAC地址
     */
    String phoneMac;

    /**
     * When true, the methods build diagnostic strings; no other behavior depends on it.
     */
    boolean debug = false;

    /**
     * Created by the first createHttpClient call that reaches it and reused afterwards, so every
     * tuned client shares one pool of connections.
     */
    private static ClientConnectionManager connectionManager;
    Context context;

    /**
     * Lazily built by getHttpClient and shared by register, login and every instance; logout and
     * resetPassword make their own client instead.
     */
    private static HttpClient httpClient;

    /**
     * Six fixed decimals with a leading zero and a point, e.g. 0.5 becomes "0.500000", whatever
     * the device's locale. Shared by every instance.
     */
    public static final DecimalFormat coordinateFormat = new DecimalFormat("#0.000000", new DecimalFormatSymbols(Locale.US));
    /**
     * Key of the server's result code in each JSON reply parsed here.
     */
    String statusKey = "Status";

    /**
     * Key under which saveTokenIfValid expects the new token.
     */
    String tokenKey = "auth_token";

    /**
     * <p>发送指定tag的广播</p>
     *
     * @param macAddress TAG的MAC地址
     * @param action     广播类型
     */
    void sendTagBroadcast(String macAddress, int action) {
        Intent intent = new Intent();

        // The codes map to CoreService action strings: 1 add, 3 update, 5 remove, 7 phone update,
        // 9 and 10 tag location ok and fail, 11 and 12 phone location ok and fail, 13 and 14 renew
        // dir ok and fail.
        switch (action) {

            case 13:// CoreService.BROADCASE_RENEW_DIR_OK:

                intent.setAction(CoreService.renewTagDirOkAction);
                if (debug) {
                    new StringBuilder("broadcast.setAction(CoreService.BROADCASE_RENEW_DIR_OK")
                            .append(macAddress).toString();
                }
                break;
            case 14:// CoreService.BROADCASE_RENEW_DIR_FAIL:

                intent.setAction(CoreService.renewTagDirFailAction);
                if (debug) {
                    new StringBuilder("broadcast.setAction(CoreService.BROADCASE_RENEW_DIR_FAIL)")
                            .append(macAddress).toString();
                }
                break;
            case 9:// CoreService.BROADCASE_CHANGETAGLOCATION_OK:

                intent.setAction(CoreService.changeTagLocationOkAction);
                if (debug) {
                    new StringBuilder("broadcast.setAction(CoreService.BROADCASE_CHANGETAGLOCATION_OK)")
                            .append(macAddress).toString();
                }
                break;
            case 10: // CoreService.BROADCASE_CHANGETAGLOCATION_FAIL:

                intent.setAction(CoreService.changeTagLocationFailAction);
                if (debug) {
                    new StringBuilder("broadcast.setAction(CoreService.BROADCASE_CHANGETAGLOCATION_FAIL);")
                            .append(macAddress).toString();
                }
                break;
            case 11:// CoreService.BROADCASE_CHANGEPHONETLOCATION_OK:

                intent.setAction(CoreService.changePhoneLocationOkAction);
                if (debug) {
                }
                break;

            case 12:// CoreService.BROADCASE_CHANGEPHONETLOCATION_FAIL:

                intent.setAction(CoreService.changePhoneLocationFailAction);
                if (debug) {
                }
                break;
            case 1: // CoreService.BROADCASE_ADDNEWTAG_OK:

                intent.setAction(CoreService.addNewTagAction);
                if (debug) {
                    new StringBuilder("broadcast.setAction(CoreService.BROADCASE_ADDNEWTAG_OK)").append(macAddress).toString();
                }
                break;
            case 3:// CoreService.BROADCASE_UPDATETAG_OK:

                intent.setAction(CoreService.updateTagAction);
                if (debug) {
                    new StringBuilder("broadcast.setAction(CoreService.BROADCASE_UPDATETAG_OK)").append(macAddress).toString();
                }
                break;
            case 5: // CoreService.BROADCASE_REMOVETAG:

                intent.setAction(CoreService.removeTagAction);
                if (debug) {
                    new StringBuilder("broadcast.setAction(CoreService.BROADCASE_REMOVETAG)").append(macAddress).toString();
                }
                break;
            case 7:// CoreService.BROADCASE_UPDATEPHONE_OK:

                if (debug) {
                }
                intent.setAction(CoreService.updatePhoneOkAction);
                break;
            // Any other code leaves the intent with no action, yet it is still broadcast below.
            default:
                break;
        }
        // Every broadcast carries the MAC under the extra "mac_address"; for example, a tag
        // address with code 13 goes out as renewTagDirOkAction with that address attached.
        intent.putExtra("mac_address", macAddress);
        context.sendBroadcast(intent);
    }

    /**
     * <p>检测从服务器获得的是否包含成功消息</p>
     *
     * @param jsonObj 从服务器获得的Json对象，通过对它进行解析来验证服务器响应
     * @return 是否成功执行的标志
     */
    boolean isSuccessStatus(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                String status = jsonObj.getString(statusKey);
                // Status "0", "10" and "11" count as success; any other value, a missing Status
                // key (JSONException) or a null object gives false. For {"Status":"11"} this
                // returns true, and for {"Status":"9"} it returns false.
                return (status.equals("0") || status.equals("11") || status.equals("10"));

            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * <p>必要时重新获取手机的MAC地址</p>
     *
     * @return 手机的MAC地址
     */
    String refreshPhoneMac() {
        // Reloads the MAC from LinquetApplication only when the cached value is null or at most
        // two characters long and the stored AppPrefs value is exactly "2". Otherwise the cached
        // value is returned as is, even if it is still null or short.
        if (phoneMac == null || phoneMac.length() <= 2) {
            if (AppPrefs.getPhoneMac(context).equals("2")) {
                phoneMac = LinquetApplication.getPhoneMac();
            }
        }
        return phoneMac;
    }

    /**
     * <p>更新当前手机的位置信息</p>
     *
     * @param locationType 位置类型
     */
    public void sendCurrentLocation(String locationType) {
        // Reads the fix that CoreService keeps; when none is there yet, nothing is sent.
        Location lastlocation = CoreService.lastLocation;

        // Short name of the default time zone in the default locale; since daylight is false, the
        // standard-time name is used.
        String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
        if (lastlocation != null) {
            GpsLocation mGpsLocation = new GpsLocation();
            mGpsLocation.setId(0L);
            // Longitude, latitude and altitude use coordinateFormat, so 12.3456789 becomes
            // "12.345679" with a point in any locale; accuracy, bearing, speed and fix time use
            // String.valueOf.
            mGpsLocation.setGpsLongitude(coordinateFormat.format(lastlocation.getLongitude()));
            mGpsLocation.setGpsLatitude(coordinateFormat.format(lastlocation.getLatitude()));
            mGpsLocation.setGpsAltitude(coordinateFormat.format(lastlocation.getAltitude()));

            mGpsLocation.setGpsAccuracy(String.valueOf(lastlocation.getAccuracy()));
            mGpsLocation.setGpsBearing(String.valueOf(lastlocation.getBearing()));
            mGpsLocation.setGpsSpeed(String.valueOf(lastlocation.getSpeed()));

            mGpsLocation.setGpsProvider(lastlocation.getProvider());
            mGpsLocation.setFixTime(String.valueOf(lastlocation.getTime()));
            mGpsLocation.setTimezone(timezone);
            // The MAC cached when this client was built, which may be null.
            mGpsLocation.setDevicemacaddress(phoneMac);

            if (debug) {
            }
            // The send goes through a separate client; sendLocation does nothing unless there is a
            // network and a saved username.
            LinquetApiClient locationClient = new LinquetApiClient(this.context);
            locationClient.sendLocation(phoneMac, mGpsLocation, null, locationType);
        }
    }

    public void syncPendingData(Context context) {
        // Network and username are checked with this client's context, while the thread receives
        // the context passed in.
        if (NetworkUtils.getNetworkState(this.context) != 0 && AppPrefs.hasUsername(this.context)) {
            PhoneSettingsThread thread = new PhoneSettingsThread(this, context);
            thread.start();
        }
    }

    /**
     * <p>返回共享的服务器连接，必要时创建</p>
     *
     * @return 调谐过的服务器连接
     */
    static HttpClient getHttpClient() {
        // The first call builds the client and later calls return that same one; nothing here
        // resets it.
        if (httpClient == null) {
            httpClient = createHttpClient();
        }

        return httpClient;
    }

    /**
     * <p>调谐服务器连接设置，并初始化连接以减少访问时的开销</p>
     *
     * @return 调谐过的服务器连接
     */
    private static HttpClient createHttpClient() {
        try {
            // Strict hostname checking is set on the factory that the https scheme on port 443
            // uses.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // Both connecting and waiting for data give up after 8000 ms, which bounds how long
            // register and login can block on the network.
            HttpConnectionParams.setConnectionTimeout(params, 8000);
            HttpConnectionParams.setSoTimeout(params, 8000);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            // The manager is built once; later calls reuse it with its first scheme registry, and
            // only the params given to DefaultHttpClient are new.
            if (connectionManager == null && connectionManager == null) {
                connectionManager = new ThreadSafeClientConnManager(params,
                        schemeRegistry);
            }

            return new DefaultHttpClient(connectionManager,
                    params);
        } catch (Exception e) {
            // On any failure a plain client with library defaults is returned, without the
            // timeouts or the connection manager set up above.
            return new DefaultHttpClient();
        }
    }

    /**
     * The context must be non-null, because network checks, preferences and broadcasts all go
     * through it.
     */
    public LinquetApiClient(Context context) {
        this.context = context;

        // The phone MAC is read once here and reused by login and sendCurrentLocation.
        phoneMac = LinquetApplication.getPhoneMac();
    }

    /**
     * 提交注册信息，并返回服务器响应码
     *
     * @param email    用户的邮件地址
     * @param fullName 用户的全名
     * @param country  用户所在的国家
     * @param registrationCode 用户的推荐码
     * @return 服务器的响应码
     */
    public String register(String email, String fullName, String country,
                           String registrationCode) {

        // Starts as "9", which is also returned when offline or when the reply is not HTTP 200;
        // "99" means an exception, including a null response reaching the status check.
        String status = "9";
        if (NetworkUtils.getNetworkState(context) != 0) {

            try {
                HttpClient httpClient = getHttpClient();
                HttpPost httpPost = new HttpPost(AppPrefs.getServerUrl(context, "https://api.example/API/NewUser"));
                StringBuffer strbuff = null;
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("email",
                        email));
                nameValuePairs.add(new BasicNameValuePair("fName", fullName));
                nameValuePairs.add(new BasicNameValuePair("country", country));
                nameValuePairs.add(new BasicNameValuePair("phonetype", "ANDROID"));
                nameValuePairs.add(new BasicNameValuePair("isPhone", "1"));

                // registrationcode is sent only when a code was given; the other fields are always
                // sent.
                if (registrationCode != null)
                    nameValuePairs.add(new BasicNameValuePair("registrationcode", registrationCode));

                if (registrationCode != null) {
                    if (debug) {
                        new StringBuilder(" register: email").append(email)
                                .append(",fullName=").append(fullName)
                                .append(",country=").append(country)
                                .append(",phonetype=").append("ANDROID")
                                .append("is Phone 1").append(
                                ", registrationcode:").append(registrationCode).toString();
                    }
                } else {
                    if (debug) {
                        new StringBuilder(" register: email").append(email)
                                .append(",fullName=").append(fullName)
                                .append(",country=").append(country)
                                .append(",phonetype=").append("ANDROID")
                                .append("is Phone 1").append(
                                ", registrationcode: null").toString();
                    }
                }
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                // Runs on the caller's thread and can block for up to the 8 s timeouts.
                HttpResponse response = httpClient.execute(httpPost);

                if (response != null) {
                    InputStreamReader reader = new InputStreamReader(response
                            .getEntity().getContent());
                    strbuff = new StringBuffer();
                    BufferedReader br = new BufferedReader(reader);

                    int c;
                    // Reads the whole body one char at a time into strbuff.
                    while ((c = br.read()) >= 0)
                        strbuff.append((char) c);
                    br.close();

                    if (debug) {
                        new StringBuilder("register Returned : ").append(strbuff.toString()).toString();
                    }
                }

                // Only a 200 reply is parsed, and its Status becomes the result; a body that is
                // not JSON or lacks Status throws and gives "99".
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    JSONObject result = new JSONObject(strbuff.toString());
                    status = result.getString(statusKey);

                    // On success the Temporary_Password value goes to CoreService.setTemporaryPassword.
                    // If that key is missing, the result becomes "9".
                    if (status.equals("0")) {
                        try {
                            String AuthToken = result.getString("Temporary_Password");
                            if (AuthToken != null)
                                CoreService.setTemporaryPassword(AuthToken);
                        } catch (JSONException e) {
                            status = "9";
                        }
                    }

                }

            } catch (Exception e) {
                status = "99";

            }
        } else {
            status = "9";
        }

        return status;
    }

    /**
     * 登录并保存服务器返回的令牌
     *
     * @param name 用户名
     * @param pwd  密码
     * @return 服务器的响应码
     */
    public String login(String name, String pwd) {
        String status = "9";
        if (NetworkUtils.getNetworkState(this.context) != 0) {

            try {
                HttpClient httpClient = getHttpClient();
                HttpPost httpPost = new HttpPost(AppPrefs.getServerUrl(context, "https://api.example/API/Login"));
                StringBuffer strbuff = null;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("email", name));
                nameValuePairs.add(new BasicNameValuePair("password", pwd));
                // Also sends the cached phone MAC, the device model and the Android release.
                nameValuePairs.add(new BasicNameValuePair("phonemac", phoneMac));
                nameValuePairs.add(new BasicNameValuePair("phonemodel", android.os.Build.MODEL));
                nameValuePairs.add(new BasicNameValuePair("apiver", android.os.Build.VERSION.RELEASE));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);

                if (response != null) {
                    InputStreamReader reader = new InputStreamReader(response
                            .getEntity().getContent());
                    strbuff = new StringBuffer();
                    BufferedReader br = new BufferedReader(reader);

                    int c;
                    while ((c = br.read()) >= 0)
                        strbuff.append((char) c);
                    br.close();

                    if (debug) {
                        new StringBuilder("Log in Returned : ").append(strbuff.toString()).toString();
                    }
                }

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    JSONObject result = new JSONObject(strbuff.toString());
                    status = result.getString(statusKey);

                    // On "0" the Auth_Token is stored as accessToken; if that key is missing, "9"
                    // is returned at once and no token check thread starts.
                    if (status.equals("0")) {
                        try {
                            String AuthToken = result.getString("Auth_Token");
                            saveAccessToken(context, AuthToken);
                        } catch (JSONException e) {
                            return "9";
                        }

                        // The check thread gets this client, the whole reply and the user name,
                        // and runs alongside while login returns.
                        new TokenCheckThread(this, result, name).start();

                    }

                }

            } catch (Exception e) {
                status = "99";

            }
        } else {
            status = "9";
        }

        return status;
    }

    /**
     * @param name 用户名
     * @param pwd  密码
     * @return 服务器的响应码
     */
    public String logout(String name, String pwd) {
        String status = "9";
        if (NetworkUtils.getNetworkState(context) != 0) {
            try {
                // A fresh default client, not the shared one, so the 8 s timeouts set in
                // createHttpClient don't apply here.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(AppPrefs.getServerUrl(context, "https://api.example/API/Logout"));
                StringBuffer strbuff = null;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("email", name));
                nameValuePairs.add(new BasicNameValuePair("password", pwd));
                // Unlike login, the MAC is read fresh from LinquetApplication, and the stored
                // access token is sent with the request.
                nameValuePairs.add(new BasicNameValuePair("phonemac", LinquetApplication.getPhoneMac()));
                nameValuePairs.add(new BasicNameValuePair("phonemodel", android.os.Build.MODEL));
                nameValuePairs.add(new BasicNameValuePair("Auth_Token", AppPrefs.getAccessToken(context)));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpClient.execute(httpPost);

                if (response != null) {
                    InputStreamReader reader = new InputStreamReader(response
                            .getEntity().getContent());
                    strbuff = new StringBuffer();
                    BufferedReader br = new BufferedReader(reader);

                    int c;
                    while ((c = br.read()) >= 0)
                        strbuff.append((char) c);
                    br.close();

                    if (debug) {
                        new StringBuilder("Log out Return : ").append(strbuff.toString()).toString();
                    }
                }

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    JSONObject result = new JSONObject(strbuff.toString());
                    status = result.getString(statusKey);

                }

            } catch (Exception e) {
                // Exceptions give "9" here rather than "99", so a caller can't tell a failure from
                // being offline.
                status = "9";
            }
        } else {
            if (debug) {
                new StringBuilder(String.valueOf(name)).append(" tries to logout but offline, skipping").toString();
            }
            status = "9";
        }
        return status;
    }

    public void sendAlarmSettings(Tag tag) {
        // Offline, nothing is sent and nothing is reported to the caller.
        if (NetworkUtils.getNetworkState(context) != 0) {
            AlarmStateSender alarmStateSender = new AlarmStateSender(this, tag);
            alarmStateSender.start();
        }
    }

    /**
     * <p>向服务器提交重置密码的请求</p>
     *
     * @return 服务器的响应码
     */
    public String resetPassword(String email) {
        String status = "9";
        // The network check sits inside the try, so any exception, including one from URL encoding
        // or the request, gives "99".
        try {
            if (NetworkUtils.getNetworkState(context) != 0) {

                // Also a fresh default client rather than the shared tuned one.
                HttpClient httpClient = new DefaultHttpClient();
                // The typed email is URL-encoded as UTF-8 before it is put in the query.
                HttpGet httpGet = new HttpGet(AppPrefs.getServerUrl(context, "https://api.example/API/ResetPassword")
                        + "?email="
                        + URLEncoder.encode(email, "UTF-8"));
                HttpResponse response = httpClient.execute(httpGet);

                StringBuffer strbuff = null;
                if (response != null) {
                    InputStreamReader reader = new InputStreamReader(response
                            .getEntity().getContent());
                    strbuff = new StringBuffer();
                    BufferedReader br = new BufferedReader(reader);

                    int c;
                    while ((c = br.read()) >= 0)
                        strbuff.append((char) c);
                    br.close();

                    if (debug) {
                        new StringBuilder("Lost password Return : ").append(strbuff.toString()).toString();
                    }
                }

                // A non-200 reply leaves the result at "9".
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    JSONObject result = new JSONObject(strbuff.toString());
                    status = result.getString(statusKey);
                }
            } else {
                status = "9";
            }
        } catch (Exception e) {
            status = "99";
        }

        return status;
    }

    /**
     * <p>上传新TAG报告服务器</p>
     *
     * @param tag 新的TAG
     */
    public void addTag(Tag tag) {
        // Offline, the tag is not sent and nothing is queued here.
        if (NetworkUtils.getNetworkState(this.context) != 0) {
            TagAddThread clientThread = new TagAddThread(this, tag);
            clientThread.start();
        } else {
            if (debug) {
                new StringBuilder(String.valueOf(tag.getMac())).append(" tries to add tag but offline, skipping").toString();
            }
        }
    }

    /**
     * Writes to the private "LinquetPreferences" file under "accessToken"; commit writes
     * synchronously before returning.
     */
    private static void saveAccessToken(Context context, String accessToken) {
        SharedPreferences prefs = context.getSharedPreferences(
                "LinquetPreferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("accessToken", accessToken);
        editor.commit();

    }

    static void saveTokenIfValid(LinquetApiClient linquetApiClient,
                                 Context context, JSONObject jsonObj) {
        try {
            if (jsonObj != null) {
                // Saves only when Status is not "10" and token_status is not "0"; for example,
                // Status "0" with token_status "1" saves auth_token. A missing key throws
                // JSONException, which is swallowed, so nothing is saved.
                if (!jsonObj.getString(linquetApiClient.statusKey).equals("10")
                        && !jsonObj.getString("token_status").equals("0")) {
                    String AuthToken = jsonObj
                            .getString(linquetApiClient.tokenKey);
                    if (AuthToken != null) {
                        saveAccessToken(context, AuthToken);
                    }
                }
            }
        } catch (JSONException e) {
        }

    }

    /**
     * Needs both a network and a saved username; the thread gets the arguments in the order
     * location, emitter MAC, type, device MAC.
     */
    public void sendLocation(String deviceMac, GpsLocation gpsLocation,
                             String emitterMac, String locationType) {

        if ((NetworkUtils.getNetworkState(this.context) != 0 && AppPrefs.hasUsername(context))) {
            LocationUpdateThread locationThread = new LocationUpdateThread(this,
                    gpsLocation
                    , emitterMac, locationType,
                    deviceMac);
            locationThread.start();
        }
    }

    /**
     * <p>上传TAG信息报告服务器</p>
     *
     * @param tag TAG
     * @param dir the value sent as "dir"
     */
    public void updateTag(Tag tag, String dir) {
        if (NetworkUtils.getNetworkState(this.context) != 0) {
            TagStatusThread clientThread = new TagStatusThread(this, tag, dir);
            clientThread.start();
        } else {
            if (debug) {
                new StringBuilder(String.valueOf(tag.getMac())).append(" tries to update tag but offline, skipping").toString();
            }
        }
    }

    /**
     * <p>上传TAG对应的位置报告服务器</p>
     *
     * @param tag TAG
     */
    public void sendTagLocation(Context context, Tag tag) {
        // The value from CoreService.getDeviceId is used as the device id for the lookup. Any
        // exception is swallowed, so nothing is sent.
        try {
            // This local shadows the field, so the MAC from AppPrefs is sent rather than the one
            // cached at construction.
            String phoneMac = AppPrefs.getPhoneMac(context);
            long deviceId = CoreService.getDeviceId(tag.getMac());

            // Only the newest location not yet posted for this device is sent, with type "1" and
            // the tag's MAC as emitter.
            GpsLocation gpsLocation = LocationDataStore.getLatestUnpostedLocation(context, deviceId);
            if (gpsLocation != null) {
                if (debug) {
                    new StringBuilder("send TAG GPS location for device id: ").append(deviceId).toString();
                }
                sendLocation(phoneMac, gpsLocation
                        , tag.getMac(), "1");

            }
        } catch (Exception e) {

        }
    }

    public void downloadTags() {
        if (NetworkUtils.getNetworkState(this.context) != 0) {
            // The network check is the only gate here; the worker does the rest.
            SubscriptionCheckThread oSubscriptionCheckThread = new SubscriptionCheckThread(this);
            oSubscriptionCheckThread.start();
        }
    }

    /**
     * @param macAddress    TAG的MAC地址
     * @param iconNumString 图标编号
     */
    public void sendTagIcon(String macAddress, String iconNumString) {
        // Like the other senders below, an offline call is dropped without notice.
        if (NetworkUtils.getNetworkState(this.context) != 0) {
            IconUpdateTask iconUpdateTask = new IconUpdateTask(this, macAddress, iconNumString);
            iconUpdateTask.start();
        }
    }

    /**
     * @param mac TAG的MAC地址
     */
    public void deleteTag(String mac) {
        if (NetworkUtils.getNetworkState(this.context) != 0) {
            RemoveTagTask removeTagTask = new RemoveTagTask(this, mac);
            removeTagTask.start();
        }
    }

    /**
     * @param macAddress    TAG的MAC地址
     * @param newNameString 新的TAG名
     */
    public void renameTag(String macAddress, String newNameString) {

        if (NetworkUtils.getNetworkState(this.context) != 0) {
            DeviceNameUploader deviceNameUploadThread = new DeviceNameUploader(this, macAddress, newNameString);
            deviceNameUploadThread.start();
        }
    }

    /**
     * @param macAddress    TAG的MAC地址
     * @param deviceName    新的TAG名
     * @param iconName      新的TAG图标
     */
    public void sendTagNameAndIcon(String macAddress, String deviceName,
                              String iconName) {
        if (NetworkUtils.getNetworkState(this.context) != 0) {
            DeviceAttrUploader deviceAttrUploadThread = new DeviceAttrUploader(
                    this, macAddress, deviceName,
                    iconName);
            deviceAttrUploadThread.start();
        }
    }

    public void sendErrorReport(String report) {
        // The report is sent only when a network is present; otherwise it is dropped.
        if (NetworkUtils.getNetworkState(this.context) != 0) {
            ErrorReportThread clientThread = new ErrorReportThread(this,
                    report);
            clientThread.start();
        }
    }

}
