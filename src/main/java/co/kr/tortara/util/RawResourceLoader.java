/*
 * Loads the raw resource R.raw.text as a JsonObject. The stream is decoded as UTF-8 in chunks of
 * up to 1024 characters, every '|' is written as a newline, and the collected text is parsed. Any
 * IOException or JsonException yields an empty JsonObject, so loadRawConfig never returns null.
 */
package co.kr.tortara.util;

import android.app.Application;

import com.brareno.ui.R;

import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public final class RawResourceLoader {
  public static RawResourceLoader instance;

  public static JsonObject loadRawConfig(Application app) {
    return readStreamToJson(app.getResources().openRawResource(R.raw.text));
  }
  private static JsonObject readStreamToJson(InputStream stream) {
    JsonObject result;
    Writer writer;
    char[] buffer = new char[1024];
    BufferedReader reader;
    int length;
    JsonObject json;

    try {
      writer = new StringWriter();
      reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
      length = reader.read(buffer);
      while(length != -1) {
        for (int i =0 ; i < length ; i ++) {
          // The replacement applies everywhere, including inside JSON string values, so no literal
          // pipe reaches the parsed data.
          if (buffer[i] == '|') {
            writer.write('\n');
          } else {
            writer.write(buffer[i]);
          }
        }
        length = reader.read(buffer);
      }
      reader.close();
      try {
        json = new JsonObject(writer.toString());
      } catch (JsonException e) {
        json = new JsonObject();
      }
      result = json;
    } catch (IOException e) {
      result = new JsonObject();
    }
    return result;
  }
}
