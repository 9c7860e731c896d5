/*
 * Computes a signature string for a request's parameter map by folding every entry, in a custom
 * key order, into a running SHA-256 chain. compareKeys sets the order, and toHex turns each digest
 * into text. A character buffer starts from an initial digest and is scrambled after each entry.
 * Each step's digest mixes in that buffer, so the result depends on every earlier entry. All state
 * is local to one call.
 */
package com.weltedor.weltedor.model.params;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class ParamHasher {

  /**
   * Chains SHA-256 digests over the parameters, ordered by a string hash of their keys,
   * mixing in a scrambled copy of the seed digest at each step.
   */
  public static String hashParams(Map<String, String> params) throws NoSuchAlgorithmException {
    String hash = "";
    // Keys are ordered by compareKeys, not natural string order; two different keys with equal
    // hashes compare equal, so the TreeMap keeps the first key with the later value.
    Map<String, String> sorted = new TreeMap<>(ParamHasher::compareKeys);
    for (Map.Entry entry : params.entrySet()) {
      sorted.put((String) entry.getKey(), (String) entry.getValue());
    }
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    String base = toHex(md.digest("". getBytes()));
    StringBuilder result = new StringBuilder(base);
    // codes is a fixed copy of the initial buffer and serves as the XOR mask for every step, while
    // arr changes each round.
    char[] chars = base.toCharArray();
    int[] codes = new int[chars.length];
    for (int i = 0; i < chars.length; i++) {
      codes[i] = chars[i];
    }
    // l is a cursor stepped by l = (l*5+7) mod length; with a length of 10 it goes 1, 2, 7, 2.
    // Indexing at 1 needs a buffer of at least two chars, otherwise it throws.
    int l = 1;
    for (Map.Entry<String, String> entry : sorted.entrySet()) {
      // A null value concatenates as "null". With no parameters this loop never runs and hash
      // keeps its initial value.
      hash = toHex(md.digest((hash + entry.getKey() + entry.getValue() + result).getBytes()));
      char[] arr = result.toString().toCharArray();
      int len = arr.length - 1;
      // Left to right, so each arr[j+1] is still unmodified when read. The last char has no
      // neighbour and is set to 127.
      for (int j = 0; j < len; j++) {
        arr[j] = (char) (arr[j] ^ arr[j + 1]);
      }
      arr[len] = 127;
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      result = new StringBuilder();
      for (char ch : arr) {
        result.append(ch);
      }
      l = (l * 5 + 7) % arr.length;
      // Applying the same mask twice restores the char, so this position ends unchanged.
      arr[l] ^= codes[l];
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      // This digest uses result as snapshotted above; the XORs just before it only reach the next
      // round's buffer.
      hash = toHex(md.digest((entry.getValue() + hash + entry.getKey() + result).getBytes()));
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      l = (l * 5 + 7) % arr.length;
      arr[l] ^= codes[l];
      result = new StringBuilder();
      for (char ch : arr) {
        result.append(ch);
      }
    }
    return hash;
  }

  /**
   * -k + (k << 5) is 31*k, so each key's value follows String.hashCode with int overflow. For
   * example, "a" is 97 and "ab" is 97*31+98 = 3105. Negative overflowed values sort first.
   */
  private static int compareKeys(String s1, String s2) {
    int k1 = 0;
    for (int i = 0; i < s1.length(); i++) {
      k1 = -k1 + (k1 << 5) + s1.charAt(i);
    }
    int k2 = 0;
    for (int i = 0; i < s2.length(); i++) {
      k2 = -k2 + (k2 << 5) + s2.charAt(i);
    }
    return Integer.compare(k1, k2);
  }

  /**
   * Appends each byte in order, as formatted by String.format.
   */
  private static String toHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte aByte : bytes) {
      sb.append(String.format("", aByte));
    }
    return sb.toString();
  }
}
