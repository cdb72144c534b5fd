/*
 * Reads a Retrofit response body as a single JSON value through the Gson TypeAdapter, using a
 * JsonReader from the Gson instance so that instance's reader settings apply.
 */
package app.json.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.ResponseBody;
import retrofit2.Converter;

import java.io.IOException;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T convert(ResponseBody response) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(response.charStream());
    try {
      T result = adapter.read(jsonReader);
      // Anything after the first value, such as the second object in "{}{}", fails the read
      // instead of being ignored.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      response.close();
    }
  }
}
