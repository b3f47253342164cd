/*
 * Sends the fan-point open API calls through Retrofit and hands each result to a ResponseCallback,
 * with an optional progress indicator around each request. Callers run init once to build the
 * static api proxy from Config.HTTP_SERVER, then take the shared instance through getInstance,
 * passing the listener for the next call. Each wrapper method turns the Request into a Call from
 * ApiService, enqueues it, and forwards the body or a failure to the callback. The listener is
 * copied into a local when the call is made, so a later getInstance does not redirect an earlier
 * call's start and stop signals.
 */
package com.ixleren.fanpoint.openapi.service;

import com.ixleren.fanpoint.openapi.base.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class HttpService {
	/**
	 * Retrofit proxy built by init; it stays null until then, so a wrapper called earlier throws a
	 * NullPointerException on the api call.
	 */
	public static ApiService api;

	private static HttpService instance;
	/**
	 * Set by getInstance for the call that follows; each call keeps its own until it stops.
	 */
	private static ProgressListener progressListener;

	// Singleton
	public static HttpService getInstance(ProgressListener listener) {
		if (instance == null) {
			instance = new HttpService();
		}

		HttpService.progressListener = listener;
		return instance;
	}

	private HttpService() {
	}

	/* 포인트양수감 OPEN_API서버 API */
	public void login(Request request, final ResponseCallback<LoginResponse> listener) {
		Call<LoginResponse> call = api.login(request);
		// Snapshot, so start and stop reach the same listener even if getInstance runs again
		// before the reply arrives.
		final ProgressListener progress = progressListener;
		// Start is signalled before enqueue, so the indicator is up before any callback can stop
		// it.
		if (progress != null) progress.Progress_start();
		call.enqueue(new Callback<LoginResponse>() {
			@Override
			public void onResponse(Call<LoginResponse> call, retrofit2.Response<LoginResponse> response) {
				// Retrofit also lands here for non-2xx statuses, where body() is null, so the
				// callback can receive null; HTTP errors never reach onFailure.
				listener.onResponse(response.body());
				// Stop runs after the callback returns, so the indicator stays up while the result
				// is handled.
				if (progress != null) progress.Progress_stop();
			}

			@Override
			public void onFailure(Call<LoginResponse> call, Throwable throwable) {
				// Network errors and failures to convert the body end here; the Throwable is
				// dropped, so the callback gets no cause.
				listener.onFailure();
				if (progress != null) progress.Progress_stop();
			}
		});
	}

	/* 포인트양수감 OPEN_API서버 API */
	public void logout(Request request, final ResponseCallback<LogoutResponse> listener) {
		Call<LogoutResponse> call = api.logout(request);
		final ProgressListener progress = progressListener;
		if (progress != null) progress.Progress_start();
		call.enqueue(new Callback<LogoutResponse>() {
			@Override
			public void onResponse(Call<LogoutResponse> call, retrofit2.Response<LogoutResponse> response) {
				listener.onResponse(response.body());
				if (progress != null) progress.Progress_stop();
			}

			@Override
			public void onFailure(Call<LogoutResponse> call, Throwable throwable) {
				listener.onFailure();
				if (progress != null) progress.Progress_stop();
			}
		});
	}

	/* 포인트양수감 OPEN_API서버 API */
	public void setPhoneAuth(Request request, final ResponseCallback<SetPhoneAuthResponse> listener) {
		Call<SetPhoneAuthResponse> call = api.setPhoneAuth(request);
		final ProgressListener progress = progressListener;
		if (progress != null) progress.Progress_start();
		call.enqueue(new Callback<SetPhoneAuthResponse>() {
			@Override
			public void onResponse(Call<SetPhoneAuthResponse> call, retrofit2.Response<SetPhoneAuthResponse> response) {
				listener.onResponse(response.body());
				if (progress != null) progress.Progress_stop();
			}

			@Override
			public void onFailure(Call<SetPhoneAuthResponse> call, Throwable throwable) {
				listener.onFailure();
				if (progress != null) progress.Progress_stop();
			}
		});
	}

	/* 포인트양수감 OPEN_API서버 API */
	public void changePoint(Request request, final ResponseCallback<ChangePointResponse> listener) {
		Call<ChangePointResponse> call = api.changePoint(request);
		final ProgressListener progress = progressListener;
		if (progress != null) progress.Progress_start();
		call.enqueue(new Callback<ChangePointResponse>() {
			@Override
			public void onResponse(Call<ChangePointResponse> call, retrofit2.Response<ChangePointResponse> response) {
				listener.onResponse(response.body());
				if (progress != null) progress.Progress_stop();
			}

			@Override
			public void onFailure(Call<ChangePointResponse> call, Throwable throwable) {
				listener.onFailure();
				if (progress != null) progress.Progress_stop();
			}
		});
	}

	/* 포인트양수감 OPEN_API서버 API */
	public void getFanpointUserInfo(Request request, final ResponseCallback<GetFanpointUserInfoResponse> listener) {
		Call<GetFanpointUserInfoResponse> call = api.getFanpointUserInfo(request);
		final ProgressListener progress = progressListener;
		if (progress != null) progress.Progress_start();
		call.enqueue(new Callback<GetFanpointUserInfoResponse>() {
			@Override
			public void onResponse(Call<GetFanpointUserInfoResponse> call, retrofit2.Response<GetFanpointUserInfoResponse> response) {
				listener.onResponse(response.body());
				if (progress != null) progress.Progress_stop();
			}

			@Override
			public void onFailure(Call<GetFanpointUserInfoResponse> call, Throwable throwable) {
				listener.onFailure();
				if (progress != null) progress.Progress_stop();
			}
		});
	}

	/* 포인트양수감 OPEN_API서버 API */
	public void test(Request request, final ResponseCallback<TestResponse> listener) {
		Call<TestResponse> call = api.test(request);
		final ProgressListener progress = progressListener;
		if (progress != null) progress.Progress_start();
		call.enqueue(new Callback<TestResponse>() {
			@Override
			public void onResponse(Call<TestResponse> call, retrofit2.Response<TestResponse> response) {
				listener.onResponse(response.body());
				if (progress != null) progress.Progress_stop();
			}

			@Override
			public void onFailure(Call<TestResponse> call, Throwable throwable) {
				listener.onFailure();
				if (progress != null) progress.Progress_stop();
			}
		});
	}

	/* 포인트양수감 OPEN_API서버 API */
	public void getUserCode(Request request, final ResponseCallback<GetUserCodeResponse> listener) {
		Call<GetUserCodeResponse> call = api.getUserCode(request);
		final ProgressListener progress = progressListener;
		if (progress != null) progress.Progress_start();
		call.enqueue(new Callback<GetUserCodeResponse>() {
			@Override
			public void onResponse(Call<GetUserCodeResponse> call, retrofit2.Response<GetUserCodeResponse> response) {
				listener.onResponse(response.body());
				if (progress != null) progress.Progress_stop();
			}

			@Override
			public void onFailure(Call<GetUserCodeResponse> call, Throwable throwable) {
				listener.onFailure();
				if (progress != null) progress.Progress_stop();
			}
		});
	}

	// API
	public static void init() {
		// Gson turns each Request into a JSON body and parses JSON replies into the response
		// classes.
		api = new Retrofit.Builder()
				.baseUrl(Config.HTTP_SERVER)
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(ApiService.class);
	}

	/**
	 * Paths start with a slash, so Retrofit resolves them from the host root: a base of host/app/
	 * still posts to host/openapi/test.
	 */
	public interface ApiService {
		@POST("/openapi2/login")
		Call<LoginResponse> login(@Body Request params);

		@POST("/openapi2/logout")
		Call<LogoutResponse> logout(@Body Request params);

		@POST("/openapi/setPhoneAuth")
		Call<SetPhoneAuthResponse> setPhoneAuth(@Body Request params);

		@POST("/openapi/changePoint")
		Call<ChangePointResponse> changePoint(@Body Request params);

		@POST("/openapi/getFanpointUserInfo")
		Call<GetFanpointUserInfoResponse> getFanpointUserInfo(@Body Request params);

		@POST("/openapi/test")
		Call<TestResponse> test(@Body Request params);

		@POST("/openapi2/getUserCode")
		Call<GetUserCodeResponse> getUserCode(@Body Request params);
	}
}
