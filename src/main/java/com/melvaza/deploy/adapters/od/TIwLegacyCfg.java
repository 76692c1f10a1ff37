/*
 * Parses a line-based legacy configuration into a tree of blocks, each holding ordered key/value
 * entries and nested blocks. parse keeps a stack of open blocks. Four block keys open a child
 * under the current block, a lone ";" closes it, and every other line becomes an entry of the
 * current block. Lookups work on one block: get returns the first raw value for a key, getAll
 * returns every value with quotes stripped, and blocks and block return child blocks by key.
 */
package com.melvaza.deploy.adapters.od;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A legacy configuration file as written by TNewToOld (sender) and
 * TNewToOldRx (receiver): "key=value" or flag lines; "deployment=",
 * "local_directory=", "deploy_run_script=" and "teamsite_server=" open a
 * block that a line ";" closes. Read by the Java bodies of iwdeploy.
 */
class TIwLegacyCfg
{
   String fKey;
   String fValue;
   /**
    * Entries stay in file order with duplicates kept, so repeated keys can all be read through
    * getAll.
    */
   List<String[]> fEntries = new ArrayList<String[]>();
   List<TIwLegacyCfg> fBlocks = new ArrayList<TIwLegacyCfg>();

   TIwLegacyCfg(String key, String value)
   {
      fKey = key;
      fValue = value;
   }

   static TIwLegacyCfg parseFile(String path) throws IOException
   {
      StringBuilder sb = new StringBuilder();
      // The file is decoded as UTF-8 and rejoined with '\n', so lines ending in CR LF reach parse
      // as plain lines.
      BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), "UTF-8"));
      try
      {
         for (String line = rd.readLine(); line != null; line = rd.readLine())
         {
            sb.append(line).append('\n');
         }
      }
      finally
      {
         rd.close();
      }
      return parse(sb.toString());
   }

   static TIwLegacyCfg parse(String text) throws IOException
   {
      // The root has an empty key and value and is never popped, so an extra ";" at top level has
      // no effect.
      TIwLegacyCfg root = new TIwLegacyCfg("", "");
      List<TIwLegacyCfg> stack = new ArrayList<TIwLegacyCfg>();
      stack.add(root);
      BufferedReader rd = new BufferedReader(new StringReader(text));
      for (String line = rd.readLine(); line != null; line = rd.readLine())
      {
         line = line.trim();
         // Blank lines and lines starting with '#' are skipped after trimming.
         if (line.length() == 0 || line.startsWith("#"))
            continue;
         TIwLegacyCfg cur = stack.get(stack.size() - 1);
         if (line.equals(";"))
         {
            if (stack.size() > 1)
               stack.remove(stack.size() - 1);
            continue;
         }
         // The line splits at the first '=', and a line without one is a flag with an empty value.
         // Example: "a = b=c" gives key "a" and value "b=c".
         int eq = line.indexOf('=');
         String key = eq < 0 ? line : line.substring(0, eq).trim();
         String value = eq < 0 ? "" : line.substring(eq + 1).trim();
         // These keys open a block whose value is the text after '='; later lines go into it until
         // a ";" line closes it.
         if (key.equals("deployment") || key.equals("local_directory")
             || key.equals("deploy_run_script") || key.equals("teamsite_server"))
         {
            TIwLegacyCfg blk = new TIwLegacyCfg(key, value);
            cur.fBlocks.add(blk);
            stack.add(blk);
         }
         else
         {
            cur.fEntries.add(new String[] {key, value});
         }
      }
      return root;
   }

   /**
    * Returns the first matching value as written, with quotes kept, or null when the key is
    * absent.
    */
   String get(String key)
   {
      for (String[] kv : fEntries)
      {
         if (kv[0].equals(key))
            return kv[1];
      }
      return null;
   }

   boolean has(String key)
   {
      return get(key) != null;
   }

   /**
    * Unlike get, each matching value has one pair of surrounding quotes stripped.
    */
   List<String> getAll(String key)
   {
      List<String> res = new ArrayList<String>();
      for (String[] kv : fEntries)
      {
         if (kv[0].equals(key))
            res.add(unquote(kv[1]));
      }
      return res;
   }

   List<TIwLegacyCfg> blocks(String key)
   {
      List<TIwLegacyCfg> res = new ArrayList<TIwLegacyCfg>();
      for (TIwLegacyCfg b : fBlocks)
      {
         if (b.fKey.equals(key))
            res.add(b);
      }
      return res;
   }

   TIwLegacyCfg block(String key)
   {
      List<TIwLegacyCfg> res = blocks(key);
      return res.isEmpty() ? null : res.get(0);
   }

   /**
    * Strips one pair of enclosing double quotes: "\"a b\"" becomes "a b", while a lone "\"" is
    * kept as it is.
    */
   static String unquote(String s)
   {
      if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
         return s.substring(1, s.length() - 1);
      return s;
   }
}
