/*
 * Cordova plugin that turns page calls named reg, pay and order into ad-attribution reports
 * through Tracker or GDTAction. It picks the channel from the App flags toutiaoEnabled and
 * gdtEnabled, checking toutiaoEnabled first, so one call reports through one channel at most.
 * Payment calls also send a report through reportPayment, which starts from the splash report
 * parameters. Each recognised action returns true to Cordova; any other name returns false.
 */
package com.fenterex.h5.plugin;

import com.fenterex.h5.App;
import com.fenterex.h5.SplashActivity;
import com.qq.gdt.action.GDTAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceIds;
import unnamed.EventReporter;
import unnamed.ReportEvents;
import unnamed.Tracker;

public class TTDMPPlugin extends CordovaPlugin {
    /**
     * Copies the parameters from SplashActivity.buildReportParams into a new object, tags it with
     * eid 27 and nests the amount under dext. A JSONException only prints a stack trace, and
     * nothing is reported then.
     */
    public final void reportPayment(int payAmount) {

        try {
            JSONObject jsonObject = new JSONObject(SplashActivity.buildReportParams(cordova.getContext()));
            jsonObject.put("eid", 27);
            JSONObject dext = new JSONObject()
                    .put("money", payAmount);
            // The three device ids are added only when the Toutiao channel is on, so a GDT payment
            // carries just money.
            if (App.getInstance().toutiaoEnabled) {
                dext.put("ssid", DeviceIds.getSsid())
                        .put("did", DeviceIds.getDid())
                        .put("iid", DeviceIds.getIid());
            }
            jsonObject.put("dext", dext);
            EventReporter.report(ReportEvents.PAY, jsonObject.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * argsJson is the Cordova argument array as a string, and its first element holds payAmount
     * and payChannel.
     */
    @Override
    public boolean execute(String actionName, String argsJson, CallbackContext callbackContext) throws JSONException {
        switch (actionName) {
            case "reg":
                if (App.getInstance().toutiaoEnabled) {
                    //今日头条数据上报
                    Tracker.reportRegister("zhanghao", true);
                    callbackContext.success("头条上报注册行为成功");
                } else if (App.getInstance().gdtEnabled) {
                    //广点通数据上报
                    GDTAction.logAction("REGISTER");
                    callbackContext.success("广点通上报注册行为成功");
                }
                // Returns true even when neither flag is set, and callbackContext then gets no
                // result.
                return true;
            case "pay":
                if (App.getInstance().toutiaoEnabled) {
                    //今日头条数据上报
                    JSONObject obj = new JSONArray(argsJson).getJSONObject(0);
                    // getInt and getString throw JSONException if either key is missing, and
                    // execute passes that on to Cordova.
                    int payAmount = obj.getInt("payAmount");
                    String channel = obj.getString("payChannel");
                    // Tracker gets payAmount / 100 by integer division, so 1999 becomes 19 and 50
                    // becomes 0, while reportPayment below gets the undivided amount.
                    Tracker.reportPurchase(null,
                            null,
                            null,
                            1,
                            channel,
                            "¥",
                            true,
                            payAmount / 100);
                    reportPayment(payAmount);
                    callbackContext.success("头条上报付费行为成功");
                } else if (App.getInstance().gdtEnabled) {
                    //广点通数据上报
                    JSONObject obj = new JSONArray(argsJson).getJSONObject(0);
                    // Only this branch treats payAmount as optional: without it GDTAction gets no
                    // value object, and reportPayment gets 0 from optInt.
                    GDTAction.logAction("PURCHASE", obj.has("payAmount") ? new JSONObject().put("value", obj.getInt("payAmount")) : null);
                    reportPayment(obj.optInt("payAmount"));
                    callbackContext.success("广点通上报付费行为成功");
                }
                return true;
            case "order":
                // order only reports when GDT is enabled.
                if (App.getInstance().gdtEnabled) {
                    //广点通数据上报
                    JSONObject obj = new JSONArray(argsJson).getJSONObject(0);
                    GDTAction.logAction("COMPLETE_ORDER", obj.has("payAmount") ? new JSONObject().put("value", obj.getInt("payAmount")) : null);
                    callbackContext.success("广点通上报下单行为成功");
                }
                return true;
            default:
                break;
        }
        return false;
    }
}
