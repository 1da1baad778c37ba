/*
 * Builds signed Flickr REST requests to list one photoset page by page, to read app and ad
 * settings packed into a photoset's description, and to refresh thumbnail links of stored images.
 * Each request picks one random index into the three parallel credential arrays, decrypts the
 * entries with Decode, and signs the call with an MD5 hex over the secret plus the parameters in
 * sorted name order. getNumberPage writes most of the shared static state (SHOW, PER_PAGE,
 * NUMBER_PAGE, ad flags, listBanner and listInter through getAllLinksAds and getInterAd), so
 * getLinkOfPage uses page size 32 until it has run. The saved page and image positions sit in the
 * "info_flickr" preferences, and CheckUpdateTask redoes thumbnail links on a background thread
 * before writing them through ThTeSoftApp.dbHelper.
 */
package com.eldalia.dragonphotowallpapers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import com.eldalia.util.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FlickrHelper {

    /**
     * Starts true; getNumberPage sets it false when the first description field is exactly
     * "threelimit4", and true otherwise.
     */
    public static boolean SHOW = true;
    /**
     * True only when the fourth description field equals "isAds"; getNumberPage then loads the
     * banner list, otherwise listBanner becomes null.
     */
    public static boolean isAds;
    /**
     * getNumberPage sets this to true when packageNew is longer than 10 characters; nothing in
     * this class sets it back to false.
     */
    public static boolean CHANGE;

    /**
     * Page size used in both the signature and the query of getLinkOfPage; getNumberPage replaces
     * it with the sixth description field.
     */
    public static int PER_PAGE = 32;

    /**
     * Page count worked out by getNumberPage; set to 0 on a network or JSON error and left
     * unchanged when the reply's stat is not "ok".
     */
    public static int NUMBER_PAGE;
    /**
     * Filled from the seventh description field by getNumberPage.
     */
    public static int COUNT_VIEW_CHANGE;

    /**
     * The EN_ fields hold the still-encrypted credential last chosen by getLinkOfPage or
     * getInterAd; Decode is applied on each use.
     */
    public static String EN_KEY = "";
    public static String EN_SECRET = "";
    public static String EN_AUTHTOKEN = "";
    /**
     * Encrypted id of the photoset whose photos getLinkOfPage lists.
     */
    public static final String EN_PHOTOSETID = "";
    /**
     * Replaced by the ninth description field unless that field is the literal placeholder
     * "admob_app_id".
     */
    public static String ADMOB_APP_ID = "";
    /**
     * Filled from the tenth description field, read only outside the "threelimit4" mode.
     */
    public static String MESSAGE = "";
    /**
     * Filled from the third description field; its length decides CHANGE.
     */
    public static String packageNew = "";
    /**
     * Encrypted id compared, after Decode, with each photoset id in getNumberPage to find the set
     * that carries the settings.
     */
    public static final String PUID = "";
    public static final String USERID = "";

    public static final String LINKMOREAPP = "";

    /**
     * AR_KEY, AR_SECRET and AR_AUTHTOKEN are parallel: one random index picks the matching entry
     * from all three, and the index range comes from AR_SECRET's length, so all three must keep
     * the same length and order.
     */
    public static final String[] AR_KEY = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };
    public static final String[] AR_SECRET = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };
    public static final String[] AR_AUTHTOKEN = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };
    /**
     * Flickr's REST endpoint; the system property "flickr.rest" points it at another server.
     */
    public static String REST_URL = System.getProperty("flickr.rest", "https://www.flickr.com/services/rest/?");
    /**
     * Flickr's photo host; the system property "flickr.static" puts another server in place of "https://farm{farm}.staticflickr.com/".
     */
    public static String STATIC_URL = System.getProperty("flickr.static");
    /**
     * Path of a hidden JSON file under Utils.FOLDER_MAIN.
     */
    public static final String FILE_MORE = Utils.FOLDER_MAIN + "/.moreapp.json";

    /**
     * Signs flickr.photosets.getList by joining the secret with each name and value in name order
     * (api_key, auth_token, format, method) and hashing it; a parameter added to the query must
     * also go into that string at its sorted place.
     */
    public static String getLinkPhotoSets() {
        // The index is drawn against AR_SECRET's length and then used for all three arrays.
        int index = Utils.randInt(0, AR_SECRET.length - 1);
        String secret = Decode(AR_SECRET[index]);
        String apiKey = Decode(AR_KEY[index]);
        String authToken = Decode(AR_AUTHTOKEN[index]);
        String apiSigTmp = secret + "api_key" + apiKey + "auth_token" + authToken + "formatjsonmethodflickr.photosets.getList";
        String md5Sig = MD5(apiSigTmp);
        return REST_URL + "method=flickr.photosets.getList&format=json&api_key=" + apiKey + "&auth_token=" + authToken + "&api_sig=" + md5Sig;
    }

    /**
     * Requests one page of the photoset and turns each photo into an ImageItem with its original
     * link, a thumbnail link, a larger detail link and its size; the returned list is empty when
     * the request fails or stat is not "ok".
     */
    public static ArrayList<ImageItem> getLinkOfPage(int page) {
        int index = Utils.randInt(0, AR_SECRET.length - 1);
        // The chosen encrypted credential is kept in the shared EN_ fields, overwriting whatever
        // getInterAd or an earlier call stored.
        EN_SECRET = AR_SECRET[index];
        EN_KEY = AR_KEY[index];
        EN_AUTHTOKEN = AR_AUTHTOKEN[index];
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        String secret = Decode(EN_SECRET);
        String apiKey = Decode(EN_KEY);
        String authToken = Decode(EN_AUTHTOKEN);
        String photosetId = Decode(EN_PHOTOSETID);
        // Parameters appear in sorted order: api_key, auth_token, extras, format, method, page,
        // per_page, photoset_id; for page 2 with PER_PAGE 32 the tail reads
        // "page2per_page32photoset_id" followed by the id.
        String apiSigTmp = secret + "api_key" + apiKey + "auth_token" + authToken + "extrasurl_oformatjsonmethodflickr.photosets.getPhotos" + "page" + page + "per_page" + PER_PAGE + "photoset_id" + photosetId;
        String md5Sig = MD5(apiSigTmp);
        String link = REST_URL + "method=flickr.photosets.getPhotos&per_page="
                + PER_PAGE + "&page=" + page + "&extras=url_o&format=json&api_key="
                + apiKey + "&photoset_id=" + photosetId + "&auth_token=" + authToken + "&api_sig=" + md5Sig;
        // A new client is created per call, and the request runs on the calling thread.
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse httpResponse;
        String result;
        try {
            httpResponse = httpclient.execute(new HttpGet(link));
            JSONArray jsonArray = null;
            if (httpResponse.getEntity() != null) {
                result = EntityUtils.toString(httpResponse.getEntity());
                // The JSON format replies in the wrapped form jsonFlickrApi({...}); removing the
                // prefix here and the final ")" with any trailing whitespace below turns
                // jsonFlickrApi({"stat":"ok"}) followed by a newline into {"stat":"ok"}.
                result = result.replace("jsonFlickrApi(", "");
                result = result.replaceAll("\\)\\s*$", "");
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any stat other than "ok" leaves jsonArray null, so no items are added.
                    if (jsonObject.getString("stat").equals("ok")) {
                        JSONObject photoset = jsonObject.getJSONObject("photoset");
                        jsonArray = photoset.getJSONArray("photo");
                    }
                }
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A photo missing any of id, url_o, secret, farm, server, title, width_o or
                    // height_o throws JSONException, which is caught below, so the list keeps only
                    // the photos before it.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String photo_id = jsonObject.getString("id");
                    String urlO = jsonObject.getString("url_o");
                    String secretImg = jsonObject.getString("secret");
                    String farm = jsonObject.getString("farm");
                    String server = jsonObject.getString("server");
                    jsonObject.getString("title");
                    ImageItem item = new ImageItem();
                    item.setUrl(urlO);
                    item.setUrlThumb(getLinkThumb(farm, server, photo_id, secretImg));
                    item.setUrlDetail(getLinkThumbDetail(farm, server, photo_id, secretImg));
                    // Width and height come back as strings; a non-numeric value throws
                    // NumberFormatException, which none of the catches below handle, so it reaches
                    // the caller.
                    item.setWidth(Integer.parseInt(jsonObject.getString("width_o")));
                    item.setHeight(Integer.parseInt(jsonObject.getString("height_o")));
                    item.setTypeImage();
                    item.setName();
                    items.add(item);
                }
            }
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Fetches the account's photoset list, finds the set whose id matches the decrypted PUID,
     * applies the settings packed in its description and returns that set's photo count, or 0 when
     * no set matches or the request fails early.
     */
    public static int getNumberPage() {
        int total = 0;
        String link = getLinkPhotoSets();
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse httpResponse;
        String result;
        try {

            httpResponse = httpclient.execute(new HttpGet(link));
            if (httpResponse.getEntity() != null) {
                result = EntityUtils.toString(httpResponse.getEntity());
                result = result.replace("jsonFlickrApi(", "");
                result = result.replaceAll("\\)\\s*$", "");
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("stat").equals("ok")) {
                        JSONObject photoset = jsonObject.getJSONObject("photosets");
                        JSONArray array = photoset.getJSONArray("photoset");
                        // Stays 1 when no set matches, so NUMBER_PAGE then becomes 1.
                        int pages = 1;
                        for (int i = 0; i < array.length(); i++) {
                            jsonObject = array.getJSONObject(i);
                            if (jsonObject.getString("id").equals(Decode(PUID))) {
                                total = jsonObject.getInt("photos");
                                String des = jsonObject.getJSONObject("description").getString("_content");
                                // The description is split on "@" into fields: 0 mode flags, 1
                                // three ad ids joined by "_", 2 package, 3 "isAds" flag, 4 photo
                                // id for banners, 5 page size, 6 view count, 7 set id for inter
                                // ads, 8 AdMob id, 9 message; fewer fields than a branch reads
                                // throws ArrayIndexOutOfBoundsException, which is not caught here.
                                String[] listDes = des.split("@");
                                String[] listLink = listDes[1].split("_");
                                AdHelper.B_MAIN = listLink[0];
                                AdHelper.B_DETAIL = listLink[1];
                                AdHelper.A_INTE = listLink[2];
                                packageNew = listDes[2];
                                isAds = listDes[3].equals("isAds");
                                if (isAds) {
                                    getAllLinksAds(listDes[4]);
                                } else {
                                    listBanner = null;
                                }
                                // The page size is read before the page count is computed below; a
                                // value of 0 would make the division there throw
                                // ArithmeticException.
                                PER_PAGE = Integer.parseInt(listDes[5]);
                                COUNT_VIEW_CHANGE = Integer.parseInt(listDes[6]);
                                if (packageNew.length() > 10) {
                                    CHANGE = true;
                                }
                                // In "threelimit4" mode fields 7 to 9 are not read and the page
                                // count stays at 1.
                                if (listDes[0].equals("threelimit4")) {
                                    SHOW = false;
                                    pages = 1;
                                } else {
                                    // Inter ads are fetched only when field 7 is longer than 10
                                    // characters.
                                    if (listDes[7].length() > 10) {
                                        getInterAd(listDes[7]);
                                    }
                                    SHOW = true;
                                    if (!listDes[8].equals("admob_app_id")) {
                                        ADMOB_APP_ID = listDes[8];
                                    }
                                    // Rounds up: total 70 with PER_PAGE 32 gives 70/32 = 2, and 64
                                    // < 70 makes it 3; total 0 gives 0, raised to 1; total 32
                                    // gives exactly 1.
                                    pages = total / PER_PAGE;
                                    if (pages == 0) {
                                        pages = 1;
                                    }
                                    if (pages * PER_PAGE < total) {
                                        pages++;
                                    }
                                    MESSAGE = listDes[9];
                                }
                                // lastIndexOf(...) > 0 requires the marker to appear after the
                                // first character, so "xadbof" sets the flag but a field that is
                                // just "adbof" does not; these flags are only ever set true here.
                                if (listDes[0].lastIndexOf("adbof") > 0) {
                                    AdHelper.ONLY_FAN = true;
                                }
                                if (listDes[0].lastIndexOf("adboa") > 0) {
                                    AdHelper.ONLY_ADMOB = true;
                                }
                                if (listDes[0].lastIndexOf("adbprif") > 0) {
                                    AdHelper.PRIORITY_FAN = true;
                                }
                            }
                        }
                        // Written only on an "ok" reply; the catches below set 0 instead, while
                        // total may already hold the matched count.
                        NUMBER_PAGE = pages;
                    }
                }
            }
        } catch (ClientProtocolException e1) {
            NUMBER_PAGE = 0;
        } catch (IOException e1) {
            NUMBER_PAGE = 0;
        } catch (JSONException e) {
            NUMBER_PAGE = 0;
        }
        return total;
    }

    /**
     * Set by getAllLinksAds, or null when isAds is false; listInter is rebuilt by getInterAd.
     */
    public static ArrayList<InterAdItem> listBanner;
    public static ArrayList<InterAdItem> listInter;

    /**
     * Lists up to 100 photos of the given photoset as interstitial entries, reading each title as
     * "title@package@description", then shuffles them.
     */
    private static void getInterAd(String id) {
        int index = Utils.randInt(0, AR_SECRET.length - 1);
        EN_SECRET = AR_SECRET[index];
        EN_KEY = AR_KEY[index];
        EN_AUTHTOKEN = AR_AUTHTOKEN[index];
        // The list is replaced before the request, so a failed request leaves it empty instead of
        // keeping the previous entries.
        listInter = new ArrayList<InterAdItem>();
        String secret = Decode(EN_SECRET);
        String apiKey = Decode(EN_KEY);
        String authToken = Decode(EN_AUTHTOKEN);
        // Page 1 and per_page 100 are fixed and must match the query below for the signature to
        // fit.
        String apiSigTmp = secret + "api_key" + apiKey + "auth_token" + authToken + "extrasurl_oformatjsonmethodflickr.photosets.getPhotos" + "page" + 1 + "per_page" + 100 + "photoset_id" + id;
        String md5Sig = MD5(apiSigTmp);
        String link = REST_URL + "method=flickr.photosets.getPhotos&per_page="
                + 100 + "&page=" + 1 + "&extras=url_o&format=json&api_key="
                + apiKey + "&photoset_id=" + id + "&auth_token=" + authToken + "&api_sig=" + md5Sig;
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse httpResponse;
        String result;
        try {
            httpResponse = httpclient.execute(new HttpGet(link));
            JSONArray jsonArray = null;
            if (httpResponse.getEntity() != null) {
                result = EntityUtils.toString(httpResponse.getEntity());
                result = result.replace("jsonFlickrApi(", "");
                result = result.replaceAll("\\)\\s*$", "");
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("stat").equals("ok")) {
                        JSONObject photoset = jsonObject.getJSONObject("photoset");
                        jsonArray = photoset.getJSONArray("photo");
                    }
                }
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String urlO = jsonObject.getString("url_o");
                    String des = jsonObject.getString("title");
                    // A title with fewer than three "@" parts throws
                    // ArrayIndexOutOfBoundsException, which none of the catches here handle.
                    String[] listDes = des.split("@");
                    InterAdItem item = new InterAdItem();
                    item.setLink(urlO);
                    item.setTitle(listDes[0]);
                    item.setPackage(listDes[1]);
                    item.setDescription(listDes[2]);
                    listInter.add(item);
                }
                // Shuffling happens only when a photo array arrived, so order differs between
                // calls.
                Collections.shuffle(listInter);
            }
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls flickr.photos.getInfo for one photo without a format parameter and parses the XML
     * reply; the photo's description is decrypted and split into banner entries of the form
     * link;package joined by "@".
     */
    private static void getAllLinksAds(String id) {
        int index = Utils.randInt(0, AR_SECRET.length - 1);
        String secret = Decode(AR_SECRET[index]);
        String apiKey = Decode(AR_KEY[index]);
        String authToken = Decode(AR_AUTHTOKEN[index]);
        // Sorted names for the signature: api_key, auth_token, method, photo_id.
        String apiSigTmp = secret + "api_key" + apiKey + "auth_token" + authToken + "methodflickr.photos.getInfophoto_id" + id;
        String md5Sig = MD5(apiSigTmp);
        String link = REST_URL + "method=flickr.photos.getInfo" + "&api_key=" + apiKey + "&photo_id=" + id + "&auth_token=" + authToken + "&api_sig=" + md5Sig;
        HttpClient httpclient = new DefaultHttpClient();
        String description = null;
        try {
            HttpResponse httpResponse = httpclient.execute(new HttpGet(link));
            if (httpResponse.getEntity() != null) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Refuse DOCTYPE declarations where the parser supports it
                try {
                    // A parser that rejects the feature throws here, which is ignored so parsing
                    // goes on without it.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(result));
                Document doc = db.parse(is);
                NodeList nodes = doc.getElementsByTagName("photo");
                // Should several photo elements appear, the description of the last one is kept.
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        description = element.getElementsByTagName("description").item(0).getTextContent();
                    }
                }
            }
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }
        // listBanner is replaced only when a description was read; on any failure above it keeps
        // its previous value.
        if (description != null) {
            listBanner = new ArrayList<InterAdItem>();
            // After decryption, "a;p1@b;p2" yields two items: link a with package p1, and link b
            // with package p2; an entry without ";" throws ArrayIndexOutOfBoundsException.
            String[] links = Decode(description).split("@");
            for (int i = 0; i < links.length; i++) {
                InterAdItem item = new InterAdItem();
                item.setLink(links[i].split(";")[0]);
                item.setPackage(links[i].split(";")[1]);
                listBanner.add(item);
            }
        }
    }

    private static String getLinkThumb(String farm, String server, String photo_id, String secret) {
        return (STATIC_URL != null ? STATIC_URL : "https://farm" + farm + ".staticflickr.com/") + server + "/"
                + photo_id + "_" + secret + ".jpg";
    }

    /**
     * Same layout as getLinkThumb with a "_b" suffix, so the example above becomes
     * .../123/456_abc_b.jpg.
     */
    private static String getLinkThumbDetail(String farm, String server, String photo_id, String secret) {
        return (STATIC_URL != null ? STATIC_URL : "https://farm" + farm + ".staticflickr.com/") + server + "/"
                + photo_id + "_" + secret + "_b.jpg";
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or "" if MD5 is unavailable.
     */
    public static final String MD5(final String s) {
        try {
// Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
// Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes "ff"; the
                // padding loop turns 0x0a's "a" into "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * AES_Encode and AES_Decode share this array as their IV, so a change to it affects both
     * directions and text encrypted before the change no longer decodes.
     */
    public static byte[] ivBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Decodes the Base64 text and decrypts it with AES in CBC mode with PKCS5 padding; the UTF-8
     * bytes of keyStr are the key and must be 16, 24 or 32 bytes, otherwise InvalidKeyException is
     * thrown.
     */
    public static String AES_Decode(String encrypted, String keyStr) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        byte[] encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec keyspec = new SecretKeySpec(keyStr.getBytes("UTF-8"), "AES");
        // The "BC" provider is named explicitly; where it is not installed NoSuchProviderException
        // is thrown.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivSpec);
        byte[] original = cipher.doFinal(encryptedBytes, 0, encryptedBytes.length);
        return new String(original, "UTF-8");
    }

    @SuppressLint("TrulyRandom")
    public static String AES_Encode(String str, String keyStr) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, NoSuchProviderException {
        byte[] bytes = str.getBytes("UTF-8");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec keyspec = new SecretKeySpec(keyStr.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivSpec);
        byte[] encrypted = cipher.doFinal(bytes);
        // NO_WRAP gives one line with no breaks, which the Base64.DEFAULT decoding in AES_Decode
        // reads back.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Wraps AES_Decode with Utils.KEY and returns null, after printing the stack trace, on any of
     * the listed checked exceptions.
     */
    public static String Decode(String str) {
        try {
            return AES_Decode(str, Utils.KEY);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counterpart of Decode with the same key; returns null on the listed checked exceptions.
     */
    public static String Encode(String str) {
        try {
            return AES_Encode(str, Utils.KEY);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The saved image position lives under key "image" in the "info_flickr" preferences; commit
     * writes synchronously on the calling thread.
     */
    public static void setCurrentImage(Context context, int image) {
        SharedPreferences.Editor editor = context.getSharedPreferences("info_flickr",
                Context.MODE_PRIVATE).edit();
        editor.putInt("image", image);
        editor.commit();
    }

    /**
     * The saved page lives under key "page" in the same "info_flickr" preferences.
     */
    public static void setCurrentPage(Context context, int page) {
        SharedPreferences.Editor editor = context.getSharedPreferences("info_flickr",
                Context.MODE_PRIVATE).edit();
        editor.putInt("page", page);
        editor.commit();
    }

    public static int getCurrentPage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("info_flickr",
                Context.MODE_PRIVATE);
        // Defaults to 1 because pages passed to flickr.photosets.getPhotos count from 1.
        return prefs.getInt("page", 1);
    }

    public static int getCurrentImage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("info_flickr",
                Context.MODE_PRIVATE);
        // Defaults to 0 when no image position has been saved.
        return prefs.getInt("image", 0);
    }

    /**
     * Refreshes the thumbnail and detail links of an existing image list one photo at a time
     * through flickr.photos.getInfo, then stores each item that has a thumbnail link.
     */
    public static class CheckUpdateTask extends AsyncTask<String, Void, Boolean> {
        private ArrayList<ImageItem> listImageOld;

        public CheckUpdateTask(ArrayList<ImageItem> listImage) {
            this.listImageOld = listImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // LOADED stays false while the refresh runs and is set back to true in onPostExecute.
            ThTeSoftApp.LOADED = false;
            String photo_id;
            for (int i = 0; i < listImageOld.size(); i++) {
                String s = listImageOld.get(i).getUrl();
                // The id is the last path segment minus its final 17 characters: for
                // .../123/12345_abcdefghij_o.jpg the segment has 22 characters, leaving "12345"; a
                // shorter segment throws StringIndexOutOfBoundsException.
                photo_id = s.substring(s.lastIndexOf("/") + 1, s.length() - 17);
                int index = Utils.randInt(0, AR_SECRET.length - 1);
                String secret = Decode(AR_SECRET[index]);
                String apiKey = Decode(AR_KEY[index]);
                String authToken = Decode(AR_AUTHTOKEN[index]);
                String apiSigTmp = secret + "api_key" + apiKey + "auth_token" + authToken + "methodflickr.photos.getInfophoto_id" + photo_id;
                String md5Sig = MD5(apiSigTmp);
                String result;
                String link = REST_URL + "method=flickr.photos.getInfo" + "&api_key=" + apiKey + "&photo_id=" + photo_id + "&auth_token=" + authToken + "&api_sig=" + md5Sig;
                // Requests run one after another on the task's thread, one client per image.
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = httpclient.execute(new HttpGet(link));
                    if (httpResponse.getEntity() != null) {
                        result = EntityUtils.toString(httpResponse.getEntity());
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // Refuse DOCTYPE declarations where the parser supports it
                        try {
                            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new StringReader(result));
                        Document doc = db.parse(is);
                        NodeList nodes = doc.getElementsByTagName("photo");
                        for (int j = 0; j < nodes.getLength(); j++) {
                            Node node = nodes.item(j);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element element = (Element) node;
                                // getAttribute returns an empty string for a missing attribute,
                                // which then goes into the rebuilt links.
                                String secretImg = element.getAttribute("secret");
                                String server = element.getAttribute("server");
                                String farm = element.getAttribute("farm");
                                // The id parsed from the stored URL is reused with the fresh
                                // secret, server and farm from the reply.
                                listImageOld.get(i).setUrlThumb(getLinkThumb(farm, server, photo_id, secretImg));
                                listImageOld.get(i).setUrlDetail(getLinkThumbDetail(farm, server, photo_id, secretImg));
                                listImageOld.get(i).setTypeImage();
                                listImageOld.get(i).setName();
                            }
                        }
                    }
                } catch (ClientProtocolException e1) {
                    // A failed request leaves that item's links unchanged and the loop goes on to
                    // the next image.
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e1) {
                    e1.printStackTrace();
                }
            }
            // Every item with a non-null thumbnail link is inserted, whether the link was set in
            // this run or before.
            for (int i = 0; i < listImageOld.size(); i++) {
                if (listImageOld.get(i).getUrlThumb() != null) {
                    ThTeSoftApp.dbHelper.insertLink(listImageOld.get(i));
                }
            }
            // Returns true whatever happened; onPostExecute does not read the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ThTeSoftApp.LOADED = true;
        }
    }

    /**
     * Starts the refresh and returns at once; AsyncTask.execute must be called on the main thread,
     * and the task changes the items of the given list from its background thread.
     */
    public static void check(ArrayList<ImageItem> listImageOld) {
        new CheckUpdateTask(listImageOld).execute();
    }
}
