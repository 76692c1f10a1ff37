package com.melvaza.deploy.engine;

/**
  * A key/value pair kept by TSessionsQueue.  Two pairs are equal when their
  * keys are equal, so an older entry can be found and removed by its key.
  */

class TKeyValuePair
{
   private   String     fKey;
   private   Object     fValue;

   TKeyValuePair(String key, Object value)
   {
      this.fKey = key;
      this.fValue = value;
   }


   public String getKey()
   {
      return this.fKey;
   }


   public Object getValue()
   {
      return this.fValue;
   }


   public boolean equals(Object obj)
   {
      if (!(obj instanceof TKeyValuePair))
         return false;
      String key = ((TKeyValuePair) obj).fKey;
      // Only the key takes part: a null key equals only another null key, and the value never
      // counts, which is why hashCode hashes the key alone.
      return (this.fKey == null) ? (key == null) : this.fKey.equals(key);
   }


   public int hashCode()
   {
      return (this.fKey == null) ? 0 : this.fKey.hashCode();
   }
}
