/*
 * Receives a request's outcome: one overload for a parsed response, the other for error details.
 */
package il.co.calrivia.meshulam.localization;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.request.BaseRequest;

public interface ResultCallback {

    void onResult(String requestName, BaseRequest request, BaseResponse result);

    void onResult(String requestName, BaseRequest request, BaseResponse.ErrorDetail error);

}
