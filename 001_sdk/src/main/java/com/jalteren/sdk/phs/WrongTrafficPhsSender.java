package com.jalteren.sdk.phs;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.PhsDataResponse;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.UserPreferences;

/**
 * Sends PHS along with Wrong Traffic flag
 *
 */
class WrongTrafficPhsSender implements IPhsSender {

    private final RequestFactory requestFactory;
    private final IPhsController phsController;
    private Response.Listener<PhsDataResponse> responseListener;
    private Response.ErrorListener errorListener;

    /**
     * Constructs new instance of {@link WrongTrafficPhsSender}
     *
     * @param phsController interface for the primary class that prepare PHS data.
     */
    public WrongTrafficPhsSender(IPhsController phsController) {

        // The default listeners do nothing, so the server response and any network error are
        // discarded.
        this(new RequestFactory(),
             phsController,
             new Response.Listener<PhsDataResponse>() {
                 @Override
                 public void onResponse(PhsDataResponse response) {
                 }
             },

             new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(final VolleyError error) {
                 }
             });
    }

    /**
     * Test purpose constructor for injecting mocks.
     */
    WrongTrafficPhsSender(RequestFactory requestFactory,
                          IPhsController phsController,
                          Response.Listener<PhsDataResponse> responseListener,
                          Response.ErrorListener errorListener) {

        this.requestFactory = requestFactory;
        this.phsController = phsController;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    @Override
    public void send(String userReportId) {

        // The payload is read from the controller at each send.
        String payload = this.phsController.getPayload();

        // A null or empty payload means there is nothing to report, and no request is made.
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        // Unlike PhsSender, this request also carries the stored vehicle id and the given user report
        // id, both read at send time.
        this.requestFactory.createPhsSendWrongTrafficColorModeRequest(UserPreferences.getVehicleId(),
                                                                      userReportId,
                                                                      payload,
                                                                      this.responseListener,
                                                                      this.errorListener).execute();
    }
}
