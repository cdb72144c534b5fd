/*
 * Serializes a value to an OkHttp JSON request body for Retrofit. The value is written by the Gson
 * TypeAdapter into a JsonWriter from the Gson instance, encoded as UTF-8 into an in-memory Okio
 * buffer, and sent with the application/json UTF-8 media type. The raw convert entry point casts
 * its argument to T and delegates to toRequestBody.
 */
package app.json.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

final class JsonRequestBodyConverter<T> implements Converter {
  private static final MediaType MEDIA_TYPE = MediaType
      .parse("application/json; charset=UTF-8");
  private final TypeAdapter<T> adapter;
  private static final Charset UTF_8 = Charset.forName("UTF-8");
  private final Gson gson;
  
  @Override
public Object convert(Object value) throws IOException {
	  return toRequestBody((T) value);
  }

  JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  public RequestBody toRequestBody(T value) throws IOException {
    Buffer buffer = new Buffer();
    OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(),UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing flushes the OutputStreamWriter, so every encoded byte is in the buffer before it is
    // read out.
    jsonWriter.close();
    return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
  }
}
