/*
 * Builds the Retrofit instance; a subclass calls build once, and create works only after that has
 * set retrofit. Every response body passes through BodyConverterFactory, which reads the whole
 * text first, so an empty answer and an unparsable answer raise different exceptions.
 */
package com.weltedor.weltedor.data.network;

import com.google.gson.Gson;
import com.weltedor.weltedor.data.network.exception.EmptyMessageException;
import com.weltedor.weltedor.data.network.exception.ResponseBodyException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit with Gson. An empty answer fails with EmptyMessageException, an unreadable one with
 * ResponseBodyException carrying the raw text.
 */
public class BaseApiClient {

    protected Retrofit retrofit;

    protected void build(String baseUrl, Gson gson, java.util.concurrent.Executor callbackExecutor) {
        // The callback executor decides which thread runs enqueued call callbacks; ApiClient
        // passes one that posts to the main thread.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(callbackExecutor)
                .addConverterFactory(new BodyConverterFactory(GsonConverterFactory.create(gson)))
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    private static class BodyConverterFactory extends Converter.Factory {

        private final GsonConverterFactory gsonFactory;

        BodyConverterFactory(GsonConverterFactory gsonFactory) {
            this.gsonFactory = gsonFactory;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            final Converter<ResponseBody, ?> gsonConverter =
                    gsonFactory.responseBodyConverter(type, annotations, retrofit);
            return body -> {
                // string() reads the body to the end, and the stream cannot be read again, so the
                // text is wrapped in a new body below with the same content type.
                String text = body.string();
                // Whitespace alone, such as " \n", counts as empty.
                if (text.trim().isEmpty()) {
                    throw new EmptyMessageException();
                }
                try {
                    return gsonConverter.convert(ResponseBody.create(body.contentType(), text));
                } catch (IOException | RuntimeException e) {
                    throw new ResponseBodyException(text, e);
                }
            };
        }
    }
}
