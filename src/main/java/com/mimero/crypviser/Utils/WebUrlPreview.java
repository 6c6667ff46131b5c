/*
 * Fetches a web page asynchronously with OkHttp, parses it with Jsoup and builds a link preview of
 * title, description, image link, canonical link and site name, which it hands to a listener as a
 * JSON string. fetchMetaData only enqueues the request and returns at once. The OkHttp callback
 * then fills the instance's single WebUrlPreviewData, shortens long fields, serializes them with
 * getWebUrlPreviewJson and passes them on with the Message given to the fetch. A listener must be
 * set before the response is processed, or the result stays only in this instance.
 * getWebUrlPreviewData turns such a JSON string back into a data object.
 */
package com.mimero.crypviser.Utils;

import android.text.TextUtils;

import com.mimero.crypviser.database.model.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class WebUrlPreview {

    /**
     * Holds the last message passed to fetchMetaData; the callback reports the method's own final
     * parameter, which shadows this field.
     */
    private Message message;

    /**
     * Called on the thread OkHttp uses for enqueued callbacks, with the message the fetch was
     * started for and the JSON built by getWebUrlPreviewJson.
     */
    public interface WebUrlPreviewListener {
        void onWebUrlPreviewReady(Message message, String json);
    }

    /**
     * Holder for the preview fields; mSite is not written by the fetch code and is not part of the
     * JSON, so it is null after a JSON round trip.
     */
    public static class WebUrlPreviewData
    {
        private String mTitle = null;
        private String mDescription = null;
        private String mImageLink = null;
        private String mSiteName = null;
        private String mSite;
        private String mLink;


        public String getmTitle() {
            return mTitle;
        }

        public void setmTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getmDescription() {
            return mDescription;
        }

        public void setmDescription(String mDescription) {
            this.mDescription = mDescription;
        }

        public String getmImageLink() {
            return mImageLink;
        }

        public void setmImageLink(String mImageLink) {
            this.mImageLink = mImageLink;
        }

        public String getmSiteName() {
            return mSiteName;
        }

        public void setmSiteName(String mSiteName) {
            this.mSiteName = mSiteName;
        }

        public String getmSite() {
            return mSite;
        }

        public void setmSite(String mSite) {
            this.mSite = mSite;
        }

        public String getmLink() {
            return mLink;
        }

        public void setmLink(String mLink) {
            this.mLink = mLink;
        }
    }

    /**
     * Read only after a successful response; when it is null the page is still parsed, but the
     * result is not delivered.
     */
    private WebUrlPreviewListener mListener;

    // Instance of webUrlPreviewData
    private WebUrlPreviewData webUrlPreviewData;


    public WebUrlPreview()
    {
        // Every fetch made through this instance writes field by field into this one object, and
        // the getters read from it.
        webUrlPreviewData = new WebUrlPreviewData();
    }

    // Fetch Meta Data or OG Tags
    public WebUrlPreview fetchMetaData(final Message message, String url)
    {
        // A null or empty URL requests nothing and never reaches the listener, but the instance is
        // still returned for chaining.
        if(!TextUtils.isEmpty(url)) {
            this.message = message;
            OkHttpClient client = new OkHttpClient();
            try {
                // OkHttp's Request.Builder.url throws IllegalArgumentException for a URL it cannot
                // parse; the catch below swallows it, so no callback follows.
                url = Utils.insertHttpIfRequired(url);
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // A final copy of the rewritten URL, because the anonymous callback can capture
                // only final locals and url is reassigned; the site checks below match against it.
                final String urlCall = url;
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // A network failure is only logged, and the listener is not told.
                        Timber.e(e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (!response.isSuccessful()) {

                            // The response is closed to release the connection before throwing, so
                            // a non-2xx status never reaches the listener.
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        } else {

                            // Find metaData and store it in metaData
                            Document doc = Jsoup.parse(response.body().string());
                            // The title comes from the page's title element, not from an og:title
                            // tag.
                            Elements metaTitle = doc.select("title");
                            Elements metaDescription = doc.select("meta[name=description]");
                            Elements metaImageLink = null;
                            //checking specific sites
                            String siteKey = "";
                            if (urlCall.contains("bhphotovideo")){
                                metaImageLink = doc.select("image[id=mainImage]");
                                siteKey = "bhphotovideo";
                            } else if (urlCall.contains("www.amazon.com")){
                                metaImageLink = doc.select("img[data-old-hires]");
                                siteKey = "www.amazon.com";
                            } else if (urlCall.contains("www.amazon.co.uk")){
                                metaImageLink = doc.select("img[data-old-hires]");
                                siteKey = "www.amazon.co.uk";
                            } else if (urlCall.contains("www.amazon.de")){
                                metaImageLink = doc.select("img[data-old-hires]");
                                siteKey = "www.amazon.de";
                            } else if (urlCall.contains("www.amazon.fr")){
                                metaImageLink = doc.select("img[data-old-hires]");
                                siteKey = "www.amazon.fr";
                            } else if (urlCall.contains("www.amazon.it")){
                                metaImageLink = doc.select("img[data-old-hires]");
                                siteKey = "www.amazon.it";
                            } else if (urlCall.contains("www.amazon.es")){
                                metaImageLink = doc.select("img[data-old-hires]");
                                siteKey = "www.amazon.es";
                            } else if (urlCall.contains("www.amazon.ca")){
                                metaImageLink = doc.select("img[data-old-hires]");
                                siteKey = "www.amazon.ca";
                            }  else if (urlCall.contains("www.amazon.co.jp")){
                                metaImageLink = doc.select("img[data-old-hires]");
                                siteKey = "www.amazon.co.jp";
                            }else if(urlCall.contains("m.clove.co.uk")){
                                metaImageLink = doc.select("img[id]");
                                siteKey = "m.clove.co.uk";
                            }else if(urlCall.contains("www.clove.co.uk")){
                                metaImageLink = doc.select("li[data-thumbnail-path]");
                                siteKey = "www.clove.co.uk";
                            } else {
                                // For any other site the og:image meta tag is used; siteKey stays
                                // empty, so getImageLinkFromSource takes its default branch.
                                metaImageLink = doc.select("meta[property=og:image]");
                            }

                            // This is null when the chosen selector matched nothing.
                            webUrlPreviewData.mImageLink = getImageLinkFromSource(metaImageLink, siteKey);
                            Elements metaSiteName = doc.select("meta[property=og:site_name]");
                            Elements metaUrl = doc.select("meta[property=og:url]");
                            // Each selector uses only its first match.
                            if (metaTitle != null && metaTitle.size() > 0) {
                                webUrlPreviewData.mTitle = metaTitle.get(0).text();
                            }
                            if (metaDescription != null && metaDescription.size() > 0) {
                                webUrlPreviewData.mDescription = metaDescription.get(0).attr("content");
                            }

                            // og:url wins, and the canonical link's href is the fallback; if
                            // neither exists, mLink keeps whatever the shared object held before.
                            if (metaUrl != null && metaUrl.size() > 0) {
                                webUrlPreviewData.mLink = metaUrl.get(0).attr("content");
                            } else {
                                Elements canonicalUrl = doc.select("link[rel=canonical]");
                                if (canonicalUrl != null && canonicalUrl.size() > 0) {
                                    webUrlPreviewData.mLink = canonicalUrl.get(0).attr("href");
                                }
                            }

                            if (metaSiteName != null && metaSiteName.size() > 0)
                            {
                                webUrlPreviewData.mSiteName = metaSiteName.get(0).attr("content");
                            }


                            if(getTitle() != null) {

                                Timber.v(getTitle());
                                // A title of 50 or more characters becomes its first 49 plus
                                // "...", so 52 in total; a 49-character title is left as is.
                                if (getTitle().length() >= 50) {

                                    webUrlPreviewData.mTitle = getTitle().substring(0, 49) + "...";
                                }
                            }

                            if(getDescription() != null) {
                                Timber.v(getDescription());
                                // The same rule at 100: a 150-character description becomes 99
                                // characters plus "..." (102).
                                if (getDescription().length() >= 100) {
                                    webUrlPreviewData.mDescription = getDescription().substring(0, 99) + "...";
                                }
                            }

                            // "amazon" is matched in any case anywhere in the URL, so Amazon
                            // domains outside the image branches above also get this name; this
                            // runs before the site name is shortened.
                            if(urlCall.toLowerCase().contains("amazon") && (getSiteName() == null || getSiteName().equals(""))){
                                webUrlPreviewData.mSiteName = "Amazon";
                            }

                            if(getSiteName() != null) {
                                Timber.v(getSiteName());
                                if (getSiteName().length() >= 30) {

                                    // A site name of 30 or more characters becomes 29 plus "...".
                                    webUrlPreviewData.mSiteName = getSiteName().substring(0, 29) + "...";
                                }
                            }

                            Timber.v("Link: " + getLink());

                            // Without a listener, the parsed values are readable only through the
                            // getters.
                            if(mListener != null) {
                                String webUrlPreviewJson = getWebUrlPreviewJson(webUrlPreviewData);
                                mListener.onWebUrlPreviewReady(message, webUrlPreviewJson);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Only exceptions from building and enqueueing the request land here; anything
                // after the enqueue runs on the callback thread instead.
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Writes the keys description, title, imagelink, link and sitename, with no entry for mSite.
     * org.json's put with a null value drops the key instead of writing null, so missing fields
     * are absent from the output. Returns an empty string if a put throws.
     */
    public static String getWebUrlPreviewJson(WebUrlPreviewData previewData){

        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            jsonObject.put("description", previewData.mDescription);
            jsonObject.put("title", previewData.mTitle);
            jsonObject.put("imagelink", previewData.mImageLink);
            jsonObject.put("link", previewData.mLink);
            jsonObject.put("sitename", previewData.mSiteName);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Never returns null, and null or empty content gives all-null fields. A missing key leaves
     * only that field null, and the other fields are still read.
     */
    public static WebUrlPreviewData getWebUrlPreviewData(final String content){
        WebUrlPreviewData urlPreviewData = new WebUrlPreviewData();
        JSONObject jsonObject;
        try {

            if(!StringUtils.isNullOrEmpty(content)) {
                // Malformed JSON throws here, before any field is read, so every field stays null.
                jsonObject = new JSONObject(content);
                urlPreviewData.mDescription = jsonObject.optString("description", null);
                urlPreviewData.mTitle = jsonObject.optString("title", null);
                urlPreviewData.mImageLink = jsonObject.optString("imagelink", null);
                urlPreviewData.mLink = jsonObject.optString("link", null);
                urlPreviewData.mSiteName = jsonObject.optString("sitename", null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return urlPreviewData;
    }


    // Set the listeners for callback.
    public WebUrlPreview setListener(WebUrlPreviewListener webUrlPreviewListener)
    {
        // Returns this for chaining, as in new WebUrlPreview().setListener(l).fetchMetaData(msg,
        // url).
        this.mListener = webUrlPreviewListener;
        return this;
    }


    private String getImageLinkFromSource(Elements element, String siteKey){
        String imageLink = null;
        if (element != null && element.size() > 0) {
            switch (siteKey) {
                case "bhphotovideo":
                    imageLink = element.get(0).attr("src");
                    break;
                case "www.amazon.com":
                case "www.amazon.co.uk":
                case "www.amazon.de":
                case "www.amazon.fr":
                case "www.amazon.it":
                case "www.amazon.es":
                case "www.amazon.ca":
                case "www.amazon.co.jp":
                    imageLink = element.get(0).attr("data-old-hires");
                    // The Amazon chain tries data-old-hires, then src. If src is an inline base64
                    // JPEG, it reads data-a-dynamic-image and keeps its first key. Jsoup's attr
                    // returns an empty string for a missing attribute, so the contains call never
                    // sees null.
                    if(TextUtils.isEmpty(imageLink)){
                        imageLink = element.get(0).attr("src");
                        if(imageLink.contains("data:image/jpeg;base64,")){
                            imageLink = element.get(0).attr("data-a-dynamic-image");
                            if(!TextUtils.isEmpty(imageLink)){
                                // For a value such as {"IMG":[500,500]}, splitting on ":[" gives
                                // {"IMG" and 500,500]}, and stripping {" and " from the first part
                                // leaves IMG.
                                String[] images = imageLink.split(":\\[");
                                // If ":[" is not found, imageLink keeps the raw attribute value.
                                if(images.length > 1){
                                   imageLink = images[0];
                                   if(!TextUtils.isEmpty(imageLink)){
                                       imageLink = imageLink.replace("{\"", "");
                                       imageLink = imageLink.replace("\"", "");
                                   }
                                }

                            }
                        }
                    }
                    break;
                case "m.clove.co.uk":
                    imageLink = element.get(0).attr("src");
                    break;
                case "www.clove.co.uk":
                    // The attribute is treated as a path after the host, so a missing attribute
                    // gives just the host prefix.
                    imageLink = "https://www.clove.co.uk" + element.get(0).attr("data-thumbnail-path");
                    break;
                default:
                    imageLink = element.get(0).attr("content");
                    break;
            }
        }
        return imageLink;
    }

    // Clear all the present Data.
    private void clear()
    {
        webUrlPreviewData.mTitle = null;
        webUrlPreviewData.mDescription = null;
        webUrlPreviewData.mImageLink = null;
        webUrlPreviewData.mSiteName = null;
        webUrlPreviewData.mSite = null;
        webUrlPreviewData.mLink = null;
    }



    // Getter for obtaining title.
    public String getTitle()
    {
        return webUrlPreviewData.mTitle;
    }


    // Getter for obtaining description.
    public String getDescription()
    {
        return webUrlPreviewData.mDescription;
    }

    // Getter for obtaining imageLink.
    public String getImageLink()
    {
        return webUrlPreviewData.mImageLink;
    }

    // Getter for obtaining site name.
    public String getSiteName()
    {
        return webUrlPreviewData.mSiteName;
    }

    // Getter for obtaining site.
    public String getSite()
    {
        // Nothing in the fetch path assigns mSite.
        return webUrlPreviewData.mSite;
    }

    // Getter for obtaining link.
    public String getLink()
    {
        return webUrlPreviewData.mLink;
    }

}
