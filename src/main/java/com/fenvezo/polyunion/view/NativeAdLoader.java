/*
 * Requests native feed ads from one ad SDK, chosen by the slot config's SDK name, and turns each
 * returned ad into a NativeAdsResponse for the caller. The constructor checks the slot id, stores
 * the request settings and at once calls loadFromPlatform. That method's switch builds the
 * matching SDK request and registers a listener for it. Success listeners append responses to the
 * shared responses list and hand the whole list to nativeAd's listener. Most failures call
 * nativeAd.requestOtherSDK so another source can be tried, while a few go straight to onAdFailed.
 * destroy releases whichever SDK objects were kept in fields.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.fenvezo.polyunion.report.AdConfig;
import com.fenvezo.polyunion.report.AdSize2;
import com.fenvezo.union.NativeAds;
import com.fenvezo.union.NativeAdsListener;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.fenvezo.polyunion.view.AdConfig.*;

class NativeAdLoader {

    /**
     * Passed to every SDK and to each NativeAdsResponse; the toutiao download path casts it to
     * Activity, so it must be an Activity whenever that platform can return download ads.
     */
    Context context;
    /**
     * Kept in a field so destroy can release it after the request.
     */
    BaiduNative baiduNative;
    NativeAds fenvezoNativeAds;
    private NativeAd nativeAd;
    private String adPlatform; //  广告平台： gdt baidu fenvezo toutiao sougou
    String adSlotId; //  广告位id
    /**
     * The default of 1 is replaced by the constructor's count, which the toutiao and gdt requests
     * use as the number of ads wanted.
     */
    private int adCount = 1;

    /**
     * Only one of these two is created per load, chosen by useExpress.
     */
    NativeExpressAD gdtExpressAd;
    NativeAD gdtNativeAd;

    /**
     * Stays null when the constructor returns early on a blank slot id.
     */
    ArrayList<NativeAdsResponse> responses;
    /**
     * Only the toutiao request reads these, as its accepted image size.
     */
    private int adWidth,adHeight;
    /**
     * Holds the single gdt express view that is kept, so destroy can release it; it is set back to
     * null when that view is rejected.
     */
    NativeExpressADView expressAdView;

    /**
     * Read only by the fenvezo path, and only when non-null.
     */
    private AdSize2 adSize;

    /**
     * When true, gdt uses the express (template) request instead of the plain native request; the
     * other platforms ignore this flag.
     */
    public boolean useExpress=false;

    /**
     * Bound to the main looper; the toutiao callbacks post their work through it, so building
     * responses and calling the listener happen on the main thread.
     */
    Handler mainHandler=new Handler(Looper.getMainLooper());

    /**
     *
     * @param count 请求广告个数
     * @param expressAd gdt是否使用模板广告
     * @param w 期望图片宽度
     * @param h 期望图片高度
     */
    public NativeAdLoader(Context context, NativeAd nativeAd, int count, AdConfig polyConfig, AdSize2 adSize, boolean expressAd, int w, int h){

        // A null or blank code id stops here. The failure goes to the listener and no field is
        // set, so responses stays null and destroy finds nothing to release.
        if (polyConfig.getCodeId() == null || "".equals(polyConfig.getCodeId().trim())) {
            nativeAd.getListener().onAdFailed("adslotid is null");
            return;
        }
        useExpress=expressAd;
        this.slotConfig=polyConfig;
        this.context = context;
        this.nativeAd = nativeAd;
        this.adWidth=w;
        this.adHeight=h;
        this.adPlatform = polyConfig.getSdkName();
        this.adSlotId = polyConfig.getCodeId();
        this.responses = new ArrayList<>();
        this.adCount = count;
        this.adSize = adSize;


        // Loading starts inside the constructor, so every field above, slotConfig above all, must
        // be assigned before this call because the listeners read them.
        loadFromPlatform();
    }


    public void onTouch(MotionEvent event) {
    }
    public void onScrollChanged(AbsListView view, int scrollState) {
    }

    /**
     * 释放已加载的广告资源
     */
    public void destroy(){
        // Each null check skips platforms that were never requested, and also covers a loader
        // whose constructor returned early.
        if(fenvezoNativeAds!=null){
            fenvezoNativeAds.onDestroyAd();
        }
        if(expressAdView!=null){
            expressAdView.destroy();
        }
        if(baiduNative!=null){
            baiduNative.destroy();
        }
    }

    /**
     * Assigned in the constructor before loadFromPlatform runs; every listener uses it to report
     * results and to build responses.
     */
    private AdConfig slotConfig;

    private void loadFromPlatform() {

        // A name that matches no case makes no request, and no callback then reaches nativeAd.
        switch (adPlatform) {
            case "fenvezo":
                fenvezoNativeAds =new NativeAds(context,adSlotId);
                if(adSize!=null) {
                    // A given adSize overrides the size for this slot id; without one the SDK's
                    // own setting stands.
                    fenvezoNativeAds.setAdSize(adSlotId,adSize.getWidth(),adSize.getHeight());
                }
                fenvezoNativeAds.setListener(new NativeAdsListener() {
                    @Override
                    public void onAdReady(JSONObject ads) {

                        // The response's fields come from getters on fenvezoNativeAds itself, not
                        // from the ads argument.
                        NativeAdsResponse adsResponse = new NativeAdsResponse(context,fenvezoNativeAds,"fenvezo", slotConfig);
                        adsResponse.setDesc(fenvezoNativeAds.getDesc1());//desc
                        adsResponse.setBrandName(fenvezoNativeAds.getAccount());//brand
                        adsResponse.setImageUrl(fenvezoNativeAds.getImgUrl());
                        adsResponse.setImageUrls(fenvezoNativeAds.getExtraImgs());
                        adsResponse.setLogoUrl(fenvezoNativeAds.getLogoUrl());//Logo
                        adsResponse.setTitle(fenvezoNativeAds.getTitle());//title

                        // Maps fenvezo ad types 2, 3 and 6 to a download, and type 5 to a deeplink.
                        // Other types keep the response's default.
                        if (fenvezoNativeAds.getAdType() == 2||fenvezoNativeAds.getAdType() == 3 || fenvezoNativeAds.getAdType() == 6) {
                            adsResponse.setInteractionType(NATIVE_INTERACTION_TYPE_DOWNLOAD);
                        }
                        else if (fenvezoNativeAds.getAdType() == 5) {
                            adsResponse.setInteractionType(NATIVE_INTERACTION_TYPE_DEEPLINK);
                        }

                        // responses is shared and only grows, and the same list object is passed
                        // on every onAdReady call.
                        responses.add(adsResponse);
                        nativeAd.getListener().onAdReady(responses);
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        // Failure is passed to requestOtherSDK so nativeAd can move on to another
                        // source; this path makes no reportRequest call.
                        nativeAd.requestOtherSDK(msg);
                    }
                });

                break;
            case "baidu":

                // The listener is supplied in the constructor, and the request starts only at
                // makeRequest below.
                baiduNative = new BaiduNative(context, adSlotId,
                        new BaiduNative.BaiduNativeNetworkListener() {
                            @Override
                            public void onNativeFail(NativeErrorCode error) {
                                // Each failed request is reported once as a failure before falling
                                // back.
                                slotConfig.reportRequest(context, false);
                                nativeAd.requestOtherSDK("error msg: " + error.toString());
                            }

                            @Override
                            public void onNativeLoad(List<NativeResponse> ads) {
                                if (ads != null && ads.size() > 0) {
                                    NativeResponse firstAd = ads.get(0);
                                    // HTML material is judged from the first ad alone and applied
                                    // to the whole batch: if ads[0] is HTML, every response in the
                                    // loop gets its own ad's WebView.
                                    boolean isHtml = false;
                                    if(firstAd.getMaterialType()== NativeResponse.MaterialType.HTML){
                                        isHtml = true;
                                    }
                                    for (int i = 0; i < ads.size(); i++) {
                                        // Success is reported once per returned ad, so a batch of
                                        // three records three successes.
                                        slotConfig.reportRequest(context, true);
                                        NativeResponse ad = ads.get(i);
                                        NativeAdsResponse adsResponse = new NativeAdsResponse(context,ad,"baidu", slotConfig);
                                        adsResponse.setDesc(ad.getDesc());//desc
                                        adsResponse.setBrandName(ad.getBrandName());//brand
                                        adsResponse.setImageUrl(ad.getImageUrl());//Image
                                        adsResponse.setBaiduLogoUrl(ad.getBaiduLogoUrl());
                                        adsResponse.setLogoUrl(ad.getIconUrl());//Logo
                                        adsResponse.setTitle(ad.getTitle());//title

                                        if(isHtml){
                                            adsResponse.setWebView(ad.getWebView());
                                        }
                                        // Baidu ads map only to download or landing page here;
                                        // there is no deeplink or call case.
                                        adsResponse.setInteractionType(ad.isDownloadApp() ? NATIVE_INTERACTION_TYPE_DOWNLOAD : NATIVE_INTERACTION_TYPE_LANDINGPAGE);
                                        adsResponse.setSdkSource(SDK_SOURCE_BAIDU);
                                        responses.add(adsResponse);
                                    }

                                    nativeAd.getListener().onAdReady(responses);
                                } else {
                                    // A null or empty list goes straight to onAdFailed, with no
                                    // report and no requestOtherSDK.
                                    nativeAd.getListener().onAdFailed("error");
                                }
                            }
                        });

                RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();

                baiduNative.makeRequest(requestParameters);

                break;
            case "sougou":

                break;
            case "toutiao":

                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
                // Image size comes from the constructor's w and h, and the number of ads from
                // adCount.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(slotConfig.getCodeId())
                        .setImageAcceptedSize(adWidth,adHeight)
                        .setSupportDeepLink(true)
                        .setAdCount(adCount)
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(3)  //奖励的数量
                        .setUserID("")
                        .setOrientation(TTAdConstant.VERTICAL)
                        .setMediaExtra("")
                        .build();

                ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                    @Override
                    public void onError(final int code, final String message) {
                        // Both toutiao callbacks move to the main thread through mainHandler
                        // before reporting or calling nativeAd, which is why their parameters are
                        // final for capture.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                slotConfig.reportRequest(context, false);
                                nativeAd.requestOtherSDK("TT NativeAd onAdFailed: error_code: " + code + " msg: " + message);
                            }
                        });

                    }

                    @Override
                    public void onFeedAdLoad(final List<TTFeedAd> ads) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty result counts as a failure: it is reported and passed
                                // on to requestOtherSDK.
                                if (null == ads || ads.isEmpty()) {
                                    slotConfig.reportRequest(context, false);
                                    nativeAd.requestOtherSDK("TT NativeAd onAdFailed: return list null");
                                    return;
                                }

                                for (int i = 0; i < ads.size(); i++) {
                                    // Success is reported once per ad, as in the baidu path.
                                    slotConfig.reportRequest(context, true);
                                    TTFeedAd ad = ads.get(i);
                                    NativeAdsResponse adsResponse = new NativeAdsResponse(context,ad,"toutiao", slotConfig);

                                    // 4: 下载类广告, 5: 拨打电话类广告
                                    if(ad.getInteractionType()==TTAdConstant.INTERACTION_TYPE_DOWNLOAD){

                                        // Download ads are bound to the context as an Activity,
                                        // which is why the loader's context must be one for this
                                        // platform.
                                        ad.setActivityForDownloadApp((Activity)context);
                                        adsResponse.setInteractionType(NATIVE_INTERACTION_TYPE_DOWNLOAD);
                                    }else if(ad.getInteractionType()==5){
                                        adsResponse.setInteractionType(NATIVE_INTERACTION_TYPE_CALL);
                                    }

                                    adsResponse.setDesc(ad.getDescription());
                                    adsResponse.setTitle(ad.getTitle());
                                    adsResponse.setBrandName(ad.getSource());

                                    // The first image, if any, becomes the main image. The loop
                                    // below then adds that same URL again as the first entry of
                                    // imageUrls.
                                    if (ad.getImageList() != null && ad.getImageList().size() > 0) {
                                        adsResponse.setImageUrl(ad.getImageList().get(0).getImageUrl());
                                    }
                                    adsResponse.setLogoUrl(ad.getIcon().getImageUrl());
                                    JSONArray images = new JSONArray();
                                    List<TTImage> list = ad.getImageList();
                                    if(list!=null&&list.size()>0){
                                        for(int k=0;k<list.size();k++){
                                            images.put(list.get(k).getImageUrl());
                                        }
                                    }
                                    adsResponse.setImageUrls(images);
                                    // Responses with image mode 5 get setVideoType(true); other
                                    // modes keep the default.
                                    if(ad.getImageMode()== 5){
                                        adsResponse.setVideoType(true);
                                    }

                                    adsResponse.setSdkSource(SDK_SOURCE_TOUTIAO);

                                    responses.add(adsResponse);

                                }
                                // The listener is called once per batch, after all ads in it have
                                // been added.
                                nativeAd.getListener().onAdReady(responses);
                            }
                        });


                    }

                });

                break;
            case "gdt":
                // Used only when useExpress is true.
                NativeExpressAD.NativeExpressADListener gdtListener=new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError error) {
                        // No-ad is logged, reported as one failure and passed on to
                        // requestOtherSDK.
                        Logger.log("GDT onNoAD: "+error.getErrorMsg()+" code: "+error.getErrorCode() );
                        slotConfig.reportRequest(context, false);
                        nativeAd.requestOtherSDK("Native AD error code= "+error.getErrorCode()+" msg: "+error.getErrorMsg());
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                        // Render events only log; they change neither responses nor the listener.
                        Logger.log("GDT onRenderFail: "+adView.getBoundData().getTitle() );
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                        Logger.log("GDT onRenderSuccess: " );
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> adList) {
                        Logger.log("GDT onADLoaded: "+adList );
                        // Success is reported once per batch here, not once per ad.
                        slotConfig.reportRequest(context, true);
                        // Only the first express view is kept. Any further views in adList are
                        // destroyed.
                        expressAdView =adList.get(0);
                        for (int i = 1; i < adList.size(); i++) {
                            adList.get(i).destroy();
                        }

                        // A first view whose ad pattern type is 2 is rejected: the field is
                        // cleared and the failure goes to onAdFailed, not to requestOtherSDK.
                        if(expressAdView.getBoundData().getAdPatternType()==2){

                            expressAdView =null;
                            nativeAd.getListener().onAdFailed("Native AD error msg= Video type is not supported");
                            return;
                        }

                        // The express view itself is wrapped; no text or image fields are copied,
                        // unlike on the native path.
                        NativeAdsResponse adsResponse = new NativeAdsResponse(context, expressAdView,"gdt", slotConfig);
                        responses.add(adsResponse);
                        nativeAd.getListener().onAdReady(responses);
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                        // This and the remaining express callbacks only log.
                        Logger.log("GDT onADExposure: " );
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        Logger.log("GDT onADClicked: " );
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                        Logger.log("GDT onADClosed: " );
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                        Logger.log("GDT onADLeftApplication: " );
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {
                        Logger.log("GDT onADOpenOverlay: " );
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {
                        Logger.log("GDT onADCloseOverlay: " );
                    }
                };
                // Used only when useExpress is false.
                NativeAD.NativeAdListener listener=new NativeAD.NativeAdListener() {
                    @Override
                    public void onADLoaded(java.util.List<NativeADDataRef> ads) {


                        // Each returned ad becomes one response and one success report.
                        for (int i = 0; i < ads.size(); i++) {
                            slotConfig.reportRequest(context, true);
                            NativeADDataRef ad = ads.get(i);
                            NativeAdsResponse adsResponse = new NativeAdsResponse(context, ad,"gdt", slotConfig);
                            adsResponse.setDesc(ad.getDesc());
                            // Every gdt native response gets an empty brand name.
                            adsResponse.setBrandName("");
                            adsResponse.setImageUrl(ad.getImgUrl());
                            // Pattern type 3 builds a multi-image list. For example, imgUrl a with
                            // imgList [b, c] gives imageUrls [a, b, c]; with a blank imgUrl the
                            // main image becomes b and imageUrls is [b, c].
                            if(ad.getAdPatternType()==3) {
                                List<String> images = ad.getImgList();
                                JSONArray imageArray =new JSONArray();

                                if(AdUtil.isNotBlank(ad.getImgUrl())){
                                    imageArray.put(ad.getImgUrl());
                                }else {
                                    adsResponse.setImageUrl(ad.getImgList().get(0));
                                }
                                for(int k=0;k<images.size();k++){
                                    imageArray.put(images.get(k));
                                }

                                adsResponse.setImageUrls(imageArray);
                            }
                            adsResponse.setLogoUrl(ad.getIconUrl());
                            adsResponse.setTitle(ad.getTitle());
                            // App ads become downloads; other ads keep the response's default
                            // interaction type.
                            if (ad.isAPP()) {
                                adsResponse.setInteractionType(NATIVE_INTERACTION_TYPE_DOWNLOAD);
                            }
                            adsResponse.setSdkSource(SDK_SOURCE_GDT);

                            responses.add(adsResponse);

                        }

                        nativeAd.getListener().onAdReady(responses);
                    }


                    @Override
                    public void onNoAD(AdError error) {
                        // No-ad is reported as a failure and then falls back through
                        // requestOtherSDK.
                        slotConfig.reportRequest(context, false);

                        nativeAd.requestOtherSDK("gdt onNoAD--error_code: "+error.getErrorCode()+" error_msg: "+error.getErrorMsg());
                    }

                    @Override
                    public void onADError(NativeADDataRef ad, AdError error) {
                        // Errors on a single ad go straight to onAdFailed, with no report.
                        nativeAd.getListener().onAdFailed("gdt  onADError--error_code: "+error.getErrorCode()+" error_msg: "+error.getErrorMsg());
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef ad) {

                    }
                };
                if(useExpress){

                    // The express request asks for adCount views, but onADLoaded keeps only one of
                    // them.
                    gdtExpressAd =new NativeExpressAD(context, new ADSize(-1,-2), slotConfig.getAppId(),adSlotId,gdtListener);
                    gdtExpressAd.loadAD(adCount);
                }else {
                    gdtNativeAd =new NativeAD(context,slotConfig.getAppId(),adSlotId,listener);
                    gdtNativeAd.setBrowserType(BrowserType.Inner);
                    gdtNativeAd.loadAD(adCount);
                    Logger.log("gdt request count : "+adCount);
                }



                break;
        }
    }
}
