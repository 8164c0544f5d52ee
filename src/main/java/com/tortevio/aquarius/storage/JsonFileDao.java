/*
 * Keeps a whole list of T as one JSON file in the app's internal files directory and reads it back
 * with Gson. save replaces the file with the full list, and getAll reads the full list back;
 * getFiltered and getFirst build on getAll and work on that fresh copy. Both file operations hold
 * the caller's lock object, so DAOs given the same lock never read and write at once. Subclasses
 * supply the generic list type that Gson needs.
 */
package com.tortevio.aquarius.storage;

import android.content.Context;

import com.tortevio.aquarius.storage.exception.FileAccessException;
import com.tortevio.aquarius.utils.ListUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class JsonFileDao<T> {

  private final Class<T> clazz;

  protected final File filesDir;
  /**
   * Shared monitor supplied by the caller; save and getAll synchronize on it.
   */
  protected final Object accessLock;

  public JsonFileDao(Context context, Class<T> clazz, Object accessLock) {
    this.clazz = clazz;
    this.accessLock = accessLock;

    this.filesDir = context.getFilesDir();
  }

  public List<T> getFiltered(JsonFileDaoFilter<T> filter) {
    List<T> items = getAll();
    if (items == null) {
      return new ArrayList<>();
    }
    ListIterator<T> iterator = items.listIterator();
    while (iterator.hasNext()) {
      T item = iterator.next();
      // Removal changes only the list just read, never the stored file.
      if (!filter.isMatch(item)) {
        iterator.remove();
      }
    }
    return items;
  }

  public void save(List<T> items) {
    synchronized (accessLock) {
      try {
        Gson gson = new Gson();
        JsonWriter writer = createWriter();
        try {
          // FileWriter truncates the file first, so the given list replaces everything stored;
          // closing in finally flushes it even if serialization throws.
          gson.toJson(items, getType(), writer);
        } finally {
          writer.close();
        }
      } catch (IOException e) {
        throw new FileAccessException("Error saving " + getFileName(), e);
      }
    }
  }

  public List<T> getAll() {
    synchronized (accessLock) {
      try {
        Gson gson = new Gson();
        JsonReader reader = createReader();
        List<T> data;
        try {
          data = gson.fromJson(reader, getType());
        } finally {
          reader.close();
        }
        return data;
      } catch (FileNotFoundException e) {
        // A missing file means nothing was saved yet, so the result is null rather than an
        // exception.
        return null;
      } catch (IOException e) {
        throw new FileAccessException("Error reading " + getFileName(), e);
      }
    }
  }

  public T getFirst() {
    List<T> data = this.getAll();
    T item = null;
    if (!ListUtils.isNullOrEmpty(data)) {
      item = data.get(0);
    }
    return item;
  }

  /**
   * Must describe List<T>; a Class object cannot carry the element type because of erasure.
   */
  protected abstract Type getType();

  protected JsonReader createReader() throws IOException {
    return new JsonReader(new FileReader(createFile()));
  }

  private JsonWriter createWriter() throws IOException {
    return new JsonWriter(new FileWriter(createFile()));
  }

  private File createFile() {
    return new File(filesDir, getFileName());
  }

  /**
   * For a class named Order this yields Order.json.
   */
  protected String getFileName() {
    return String.format("%s.json", clazz.getSimpleName());
  }

  public void deleteFile() {
    // Afterwards getAll returns null until save writes again.
    createFile().delete();
  }

}
