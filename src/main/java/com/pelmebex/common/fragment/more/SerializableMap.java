/*
 * Holds one HashMap from Integer keys to Ball values behind a getter and setter, as a single
 * Serializable object.
 */
package com.pelmebex.common.fragment.more;

import com.pelmebex.common.model.Ball;

import java.io.Serializable;
import java.util.HashMap;

public class SerializableMap implements Serializable {
  private HashMap<Integer, Ball> map;
  public HashMap<Integer, Ball> getMap() {
    return map;
  }

  public void setMap(HashMap<Integer, Ball> map) {
    this.map = map;
  }

}
