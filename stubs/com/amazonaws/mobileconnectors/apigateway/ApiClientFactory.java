// Stand-in for the AWS API Gateway client factory (apigateway-core is not served): builds a proxy
// of an @Service interface whose methods make the HTTP calls their @Operation describes, against
// the endpoint setting, and parse the JSON answer with gson. Requests are not signed; the signed-in
// login token, if any, goes in the Authorization header.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Map;

public class ApiClientFactory {
    private AWSCredentialsProvider provider;
    private String endpoint;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.provider = provider;
        return this;
    }

    public ApiClientFactory endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> api) {
        final String base = endpoint != null ? endpoint : api.getAnnotation(Service.class).endpoint();
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return call(base, method, args);
            }
        });
    }

    private Object call(String base, Method method, Object[] args) throws IOException {
        Operation op = method.getAnnotation(Operation.class);
        String path = op.path();
        StringBuilder query = new StringBuilder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (!(a instanceof Parameter) || args[i] == null) {
                    continue;
                }
                Parameter p = (Parameter) a;
                String value = URLEncoder.encode(String.valueOf(args[i]), "UTF-8");
                if ("path".equals(p.location())) {
                    path = path.replace("{" + p.name() + "}", value);
                } else {
                    // Every parameter that is not a path parameter lands in the query string,
                    // header-located ones included; the library's client puts header parameters in
                    // request headers.
                    query.append(query.length() == 0 ? '?' : '&').append(p.name()).append('=').append(value);
                }
            }
        }
        String url = base.replaceAll("/+$", "") + path + query;
        // POST always sends an empty JSON object; the library sends the argument without a
        // @Parameter annotation as the JSON body.
        RequestBody body = "POST".equals(op.method()) ? RequestBody.create(MediaType.parse("application/json"), "{}") : null;
        Request.Builder request = new Request.Builder().url(HttpUrl.parse(url)).method(op.method(), body);
        if (provider instanceof CognitoCredentialsProvider) {
            Map<String, String> logins = ((CognitoCredentialsProvider) provider).getLogins();
            if (logins != null && !logins.isEmpty()) {
                request.header("Authorization", logins.values().iterator().next());
            }
        }
        Response response = client.newCall(request.build()).execute();
        String text = response.body().string();
        if (!response.isSuccessful()) {
            throw new ApiClientException(text, response.code());
        }
        return gson.fromJson(text, method.getGenericReturnType());
    }
}
