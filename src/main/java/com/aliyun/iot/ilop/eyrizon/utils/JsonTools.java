/*
 * Reads an asset file as text for JSON use. getJson joins the lines without newlines. On an
 * IOException, such as a missing asset, it prints the stack trace and returns whatever it read,
 * possibly an empty string.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonTools
{
  public void set() {}

  public static String getJson(String fileName, Context context)
  {
    StringBuilder builder = new StringBuilder();
    AssetManager assetManager = context.getAssets();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName))))
    {
      while (true)
      {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        builder.append(line);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return builder.toString();
  }
}
