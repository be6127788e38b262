/*
 * Stores one value of a type, read back with get; get with a default substitutes the default when
 * the stored value is null. MemBacked keeps the value as a JSON string in memory, FileBacked keeps
 * it as JSON in a file, and MemCached wraps any repo so reads come from a field while writes go
 * through to the base.
 */
package com.obdaro.mlndata.channels.utils;

import com.obdaro.mlndata.network.util.OkUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

public interface JsonRepo<TYPE> {
  void put(TYPE value);

  TYPE get();

  TYPE get(TYPE defaultValue);

  public static class MemCached<TYPE> implements JsonRepo<TYPE> {
    public static <TYPE> JsonRepo<TYPE> cache(final JsonRepo<TYPE> repo) {
      // Returns an existing MemCached unchanged, so repeated wrapping never stacks caches.
      if (repo instanceof MemCached) {
        return repo;
      }
      return new MemCached<>(repo);
    }

    private final JsonRepo<TYPE> baseRepo;
    private TYPE cache;

    public MemCached(JsonRepo<TYPE> baseRepo) {
      this.baseRepo = baseRepo;
      // The base repo is read only once, here; later reads never consult it, so writes that bypass
      // this wrapper are not seen.
      this.cache = baseRepo.get();
    }

    @Override
    public void put(TYPE value) {
      this.cache = value;
      baseRepo.put(value);
    }

    @Override
    public TYPE get() {
      return cache;
    }

    @Override
    public TYPE get(TYPE defaultValue) {
      final TYPE result = get();
      return result != null ? result : defaultValue;
    }
  }

  public static class MemBacked<TYPE> implements JsonRepo<TYPE> {
    private final Gson gson;
    private final Type storedType;
    private String storage;

    public MemBacked(Gson gson, Class<TYPE> storedType) {
      this.gson = gson;
      this.storedType = storedType;
    }

    public MemBacked(Gson gson, Type storedType) {
      this.gson = gson;
      this.storedType = storedType;
    }

    @Override
    public void put(TYPE value) {
      this.storage = gson.toJson(value);
    }

    @Override
    public TYPE get() {
      // Before any put, storage is null, and Gson returns null for a null string, so get with a
      // default yields the default.
      return gson.fromJson(storage, storedType);
    }

    @Override
    public TYPE get(TYPE defaultValue) {
      final TYPE result = get();
      return result != null ? result : defaultValue;
    }
  }

  public static class FileBacked<TYPE> implements JsonRepo<TYPE> {
    @SuppressWarnings("FieldCanBeLocal")
    private final Type type;
    private final Gson gson;
    private final File storeFile;
    private final Object lock = new Object();
    @SuppressWarnings({"FieldCanBeLocal", "MismatchedQueryAndUpdateOfCollection"})
    private TYPE cached;

    public FileBacked(Class<TYPE> type, Gson gson, File storeFile) {
      this.type = type;
      this.gson = gson;
      this.storeFile = storeFile;
    }

    @Override
    public void put(TYPE value) {
      cached = value;
      final String json = gson.toJson(value);
      // The lock serializes file writes from concurrent puts, while the conversion to JSON happens
      // outside it.
      synchronized (lock) {
        try {
          OkUtil.writeToFile(storeFile, json);
        } catch (IOException e) {
          throw new RuntimeException("Failed to write put file" + storeFile, e);
        }
      }
    }

    @Override
    public TYPE get() {
      // Only a value put through this instance is held; otherwise each call rereads and parses the
      // file, and read errors surface as unchecked exceptions.
      final TYPE current = cached;
      if (current != null) {
        return current;
      }
      String json;
      try {
        json = OkUtil.readFile(storeFile);
      } catch (IOException e) {
        throw new RuntimeException("Failed to read put file " + storeFile, e);
      }
      return gson.fromJson(json, type);
    }

    @Override
    public TYPE get(TYPE defaultValue) {
      final TYPE result = get();
      return result != null ? result : defaultValue;
    }
  }
}
