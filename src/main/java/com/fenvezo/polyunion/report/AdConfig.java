/*
 * Holds one ad source chosen for a slot: app id, code id, weight, SDK source and name, plus its
 * report URLs. Each report is sent as an HTTP GET through AdUtil.httpGet. Before sending,
 * AdUtil.replaceIdPlaceholders fills the id placeholders, and the is_return_sub and req_param_sub
 * tokens are replaced; req_param_sub gets com.fenvezo.union.AdView.getOtherDspReqparams for this
 * slot. The error-bearing reports append the errorCode most recently set through setErrorCode,
 * which the polyunion AdView sets from its SDK callbacks before reporting.
 */
package com.fenvezo.polyunion.report;

import android.content.Context;

import com.fenvezo.polyunion.view.AdUtil;
import com.fenvezo.union.AdView;

public class AdConfig {
    /**
     * Used only as the slot argument when a req_param_sub token is replaced; it has no getter.
     */
    private String slotId = "";
    String appId = "";
    String codeId = "";
    float weight = 0;
    int sdkSource = -1;
    String sdkName = "";

    /**
     * Report URLs may hold id placeholders and the is_return_sub and req_param_sub tokens; a URL
     * that AdUtil.isNotBlank rejects makes the matching report do nothing.
     */
    String noFillUrl = "";
    String showFailUrl = "";
    String requestUrl = "";
    /**
     * Stays -1 until setErrorCode is called, so a report sent before any SDK result carries
     * errorcode=-1.
     */
    int errorCode = -1;

    public AdConfig(String appId, String codeId, String slotId, float weight, int sdkSource, String sdkName, String noFillUrl, String showFailUrl, String requestUrl) {
        this.appId = appId;
        this.codeId = codeId;
        this.slotId = slotId;
        this.weight = weight;
        this.sdkSource = sdkSource;
        this.sdkName = sdkName;
        this.noFillUrl = noFillUrl;
        this.showFailUrl = showFailUrl;
        this.requestUrl = requestUrl;
    }

    /**
     * The substituted URL is written back to noFillUrl, so the tokens are replaced on the first
     * call and later calls resend that same URL; is_return_sub always becomes "true" here.
     */
    public void reportNoFill(Context context) {
        if (!AdUtil.isNotBlank(this.noFillUrl)) {
            return;
        }
        this.noFillUrl = AdUtil.replaceIdPlaceholders(this.noFillUrl);
        if (noFillUrl.contains("is_return_sub")) {
            noFillUrl = noFillUrl.replace("is_return_sub", String.valueOf(true));
        }
        if (noFillUrl.contains("req_param_sub")) {
            noFillUrl = noFillUrl.replace("req_param_sub", AdView.getOtherDspReqparams(context, slotId));
        }
        // The error code is appended after the existing query, e.g. errorCode 5 gives
        // "...&errorcode=5".
        AdUtil.httpGet(context, this.noFillUrl + "&errorcode=" + getErrorCode());
     
    }

    /**
     * Works like reportNoFill on showFailUrl, including writing the substituted URL back into the
     * field.
     */
    public void reportShowFail(Context context) {
        if (!AdUtil.isNotBlank(this.showFailUrl)) {
            return;
        }
        this.showFailUrl = AdUtil.replaceIdPlaceholders(this.showFailUrl);
        if (showFailUrl.contains("is_return_sub")) {
            showFailUrl = showFailUrl.replace("is_return_sub", String.valueOf(true));
        }
        if (showFailUrl.contains("req_param_sub")) {
            showFailUrl = showFailUrl.replace("req_param_sub", AdView.getOtherDspReqparams(context, slotId));
        }
        AdUtil.httpGet(context, this.showFailUrl + "&errorcode=" + getErrorCode());

    }

    /**
     * isReturn fills is_return_sub as "true" or "false"; AdView passes false from both failure
     * callbacks.
     */
    public void reportRequest(Context context, boolean isReturn) {
        if (!AdUtil.isNotBlank(this.requestUrl)) {
            return;
        }
        String url = AdUtil.replaceIdPlaceholders(this.requestUrl);
        // Only request URLs containing "ADREQ" get the is_return and req_param substitutions;
        // others are sent with just the id placeholders replaced. The stored URL keeps its
        // placeholders, so every call reports its own isReturn.
        if (url.contains("ADREQ")) {
            if (url.contains("is_return_sub")) {
                url = url.replace("is_return_sub", String.valueOf(isReturn));
            }
            if (url.contains("req_param_sub")) {
                url = url.replace("req_param_sub", AdView.getOtherDspReqparams(context, slotId));
            }
        }
        AdUtil.httpGet(context, url + "&errorcode=" + getErrorCode());
    }

    /**
     * Reports a show to the view track url (the url chooseAdSlot hands in before the click
     * track url), with the id placeholders and req_param_sub replaced.
     */
    public void reportShow(Context context) {
        track(context, noFillUrl);
    }

    /**
     * Reports a click to the click track url, replaced as in reportShow.
     */
    public void reportClick(Context context) {
        track(context, showFailUrl);
    }

    /**
     * Unlike the three report methods, this replaces no is_return_sub token and appends no error
     * code.
     */
    private void track(Context context, String url) {
        if (!AdUtil.isNotBlank(url)) {
            return;
        }
        url = AdUtil.replaceIdPlaceholders(url);
        if (url.contains("req_param_sub")) {
            url = url.replace("req_param_sub", AdView.getOtherDspReqparams(context, slotId));
        }
        AdUtil.httpGet(context, url);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * AdView sets this from each LoadCallback result before it sends a request report.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAppId() {
        return appId;
    }

    public String getCodeId() {
        return codeId;
    }

    public float getWeight() {
        return weight;
    }

    public int getSdkSource() {
        return sdkSource;
    }

    public String getSdkName() {
        return sdkName;
    }
}
