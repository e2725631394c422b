/*
 * In-memory SharedPreferences backed by one HashMap, with nothing written to disk. The editor
 * writes straight into that same map, so every put, remove or clear is visible to the getters at
 * once, before commit or apply. The data lasts only as long as this object.
 */
package com.pritanor;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MockPreferences implements SharedPreferences {
  /**
   * Shared by reference with mMockEditor; getAll returns this live map, so callers that change it
   * change the stored data.
   */
  private Map<String, Object> mDatas = new HashMap<>();
  /**
   * A single editor is reused by every edit() call, so edits from different callers are not kept
   * apart from one another.
   */
  private MockEditor mMockEditor = new MockEditor(mDatas);

  public MockPreferences() {
  }

  @Override
  public Map<String, ?> getAll() {
    return mDatas;
  }

  @Override
  public String getString(String s, String defValue) {
    // A key that holds a value of another type, or null, yields defValue rather than an exception.
    if (mDatas.containsKey(s)) {
      Object obj = mDatas.get(s);
      if (obj instanceof String) {
        return (String)obj;
      }
    }
    return defValue;
  }

  @Override
  public Set<String> getStringSet(String s, Set<String> defValue) {
    if (mDatas.containsKey(s)) {
      Object obj = mDatas.get(s);
      if (obj instanceof Set) {
        return (Set)obj;
      }
    }
    return defValue;
  }

  @Override
  public int getInt(String s, int defValue) {
    if (mDatas.containsKey(s)) {
      Object obj = mDatas.get(s);
      if (obj instanceof Integer) {
        return (Integer) obj;
      }
    }
    return defValue;
  }

  @Override
  public long getLong(String s, long defValue) {
    if (mDatas.containsKey(s)) {
      Object obj = mDatas.get(s);
      if (obj instanceof Long) {
        return (Long) obj;
      }
    }
    return defValue;
  }

  @Override
  public float getFloat(String s, float defValue) {
    if (mDatas.containsKey(s)) {
      Object obj = mDatas.get(s);
      // The type must match exactly, with no widening: after putInt("k", 5), getFloat("k", 1f)
      // returns 1f.
      if (obj instanceof Float) {
        return (Float) obj;
      }
    }
    return defValue;
  }

  @Override
  public boolean getBoolean(String s, boolean defValue) {
    if (mDatas.containsKey(s)) {
      Object obj = mDatas.get(s);
      if (obj instanceof Boolean) {
        return (Boolean) obj;
      }
    }
    return defValue;
  }

  @Override
  public boolean contains(String s) {
    return mDatas.containsKey(s);
  }

  @Override
  public Editor edit() {
    return mMockEditor;
  }

  @Override
  public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

  }

  @Override
  public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

  }
  private class MockEditor implements Editor {
    private final Map<String, Object> mData;

    public MockEditor(Map<String, Object> data) {
      this.mData = data;
    }

    @Override
    public Editor putString(String s, String s1) {
      mData.put(s, s1);
      return this;
    }

    @Override
    public Editor putStringSet(String s, Set<String> set) {
      mData.put(s, set);
      return this;
    }

    @Override
    public Editor putInt(String s, int i) {
      mData.put(s, i);
      return this;
    }

    @Override
    public Editor putLong(String s, long l) {
      mData.put(s, l);
      return this;
    }

    @Override
    public Editor putFloat(String s, float v) {
      mData.put(s, v);
      return this;
    }

    @Override
    public Editor putBoolean(String s, boolean b) {
      mData.put(s, b);
      return this;
    }

    @Override
    public Editor remove(String s) {
      mData.remove(s);
      return this;
    }

    @Override
    public Editor clear() {
      mData.clear();
      return this;
    }

    /**
     * Returns true because each put has already changed the map, leaving nothing to write.
     */
    @Override
    public boolean commit() {
      // 假设提交成功
      return true;
    }

    /**
     * Nothing to do here: edits were applied to the map as they were made.
     */
    @Override
    public void apply() {

    }
  }
}
