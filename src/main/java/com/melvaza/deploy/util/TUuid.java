package com.melvaza.deploy.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;

/***************************************************************
 *  Generates and represents version 1 (time based) UUIDs as
 *  specified by RFC 4122.
 ***************************************************************/
public class TUuid {
   
   // milliseconds between 15-Oct-1582 and 1-Jan-1970
   private static final long kTimeOffset = 12219292800000L;
   
   /**
    * All static fields below are shared by every instance. They are read and updated only under
    * the class lock in the generating constructor or in the static initializer.
    */
   private static Random fRand;
   private static byte[] fNode;
   private static long fLastTime;
   private static int fClockSeq;
   private static short fClockAdj;
   
   private byte[] fUuid;
   
   static {
      try {
         // If the SHA1PRNG algorithm is not available, a plain Random is used for the node id and
         // the initial clock sequence.
         fRand = SecureRandom.getInstance("SHA1PRNG");
      } catch (NoSuchAlgorithmException e) {
         fRand = new Random();
      }
      // set pseudo random node id
      setNode();
      // set pseudo random initial clock sequence
      fClockSeq = fRand.nextInt() & 0x3FFF;
      // set initial time
      fLastTime = 0;
      fClockAdj = 0;
   }
   
   /**
    * Generates a new version 1 UUID. The 60-bit timestamp counts the
    * 100-nanosecond intervals since October 15, 1582. The 6-byte node value
    * is generated randomly once per VM. If several UUIDs are created within
    * the same timestamp, an adjustment counter is added to the timestamp; if
    * the clock moves backwards the clock sequence is incremented.
    */
   public TUuid() {
      long now;
      
      // Serializes updates of fLastTime, fClockSeq and fClockAdj, so two threads cannot produce
      // the same timestamp and sequence pair.
      synchronized (getClass()) {
         do {
            now = getTime();
            
            // if this time is in the past, new sequence & reset adjustment
            if (now < fLastTime) {
               // The sequence stays within 14 bits and wraps from 0x3FFF back to 0.
               fClockSeq = (++fClockSeq & 0x3FFF);
               fClockAdj = 0;
               
            // check if two UUIDs are generated at exactly the same instance   
            } else if (now == fLastTime) {
               // increase adjustment or restart if limit of 10,000 is met
               if (++fClockAdj > 0x270F) {
                  // 0x270F is 9999. One millisecond spans 10,000 ticks of 100 ns, so adjustments 1
                  // to 9999 never reach the next millisecond's base value. Setting now to 0 forces
                  // the loop to read the clock again.
                  now = 0L;
                  try {
                     // take a little break (1ms) so that 'now' will be greater
                     // than the last time after this loop restarts
                     Thread.sleep(1L);
                  } catch (InterruptedException ignore) {
                     // there is not much we can do here
                  }
               }
               
            } else {
               // A new millisecond starts the adjustment counting from zero again.
               fClockAdj = 0;
            }
         } while (now == 0L);
         
         // Prepare for future adjustments
         fLastTime = now;
         
         // Compute the adjusted timestamp
         now += fClockAdj;
      }
      
      // Layout: time_low, time_mid, time_hi with version, clock sequence with
      // variant, node.
      fUuid = new byte[16];
      // getTime keeps now below 2^60, so the mask on byte 6 leaves its high nibble zero for the
      // version bits.
      fUuid[0] = (byte) ((now & 0xFF000000L) >> 24); // bits 32-25 of 'now'
      fUuid[1] = (byte) ((now & 0x00FF0000L) >> 16); // bits 24-17 of 'now'
      fUuid[2] = (byte) ((now & 0x0000FF00L) >> 8);  // bits 16-9  of 'now'
      fUuid[3] = (byte) (now & 0x000000FFL);         // bits 8-1   of 'now'
      fUuid[4] = (byte) ((now & 0x0000FF0000000000L) >> 40); // bits 48-41 of 'now'
      fUuid[5] = (byte) ((now & 0x000000FF00000000L) >> 32); // bits 40-33 of 'now'
      fUuid[6] = (byte) ((now & 0x0F00000000000000L) >> 56); // bits 60-57 of 'now'
      fUuid[7] = (byte) ((now & 0x00FF000000000000L) >> 48); // bits 56-49 of 'now'
      // set version 1
      fUuid[6] |= 0x10;
      // The 0x3F00 mask keeps bits 8 to 13. Together with the low byte this is the full 14-bit
      // sequence, and the top two bits of byte 8 stay free for the variant.
      fUuid[9] = (byte) (fClockSeq & 0x00FF); // low byte of clock sequence
      fUuid[8] = (byte) ((fClockSeq & 0x3F00) >> 8); // high byte of clock sequence
      // set RFC 4122 variant
      fUuid[8] |= (byte) 0x80;
      // Every UUID from this VM carries the same 6-byte node.
      fUuid[10] = fNode[0];
      fUuid[11] = fNode[1];
      fUuid[12] = fNode[2];
      fUuid[13] = fNode[3];
      fUuid[14] = fNode[4];
      fUuid[15] = fNode[5];
   }
   
   /**
    * Constructor from compliant 16-byte array
    * @param uuidBytes the 16-byte value of a compliant UUID (big-endian variant).
    * @exception IllegalArgumentException if the byte array is not compliant.
    */
   public TUuid(byte[] uuidBytes) throws IllegalArgumentException {
      // Only version 1 arrays with the RFC 4122 variant (top bits 10 in byte 8) are accepted.
      // Arrays of any other version are rejected.
      if ((uuidBytes == null) ||
          (uuidBytes.length != 16) ||
          ((uuidBytes[8] & 0xC0) != 0x80) ||
          ((uuidBytes[6] & 0xF0) != 0x10)) {
         throw new IllegalArgumentException();
      }
      // The array is copied, so later changes to the caller's array do not alter this UUID.
      fUuid = uuidBytes.clone();
   }
   
   /**
    * Constructor from RFC4122 (section 3.) string
    * @param s String representation of the 5 groups in the UUID, with no braces,
    *          or other characters.
    * @exception IllegalArgumentException if the string is not compliant.
    * @exception NumberFormatException is the string cannot properly be converted
    *            to a number.
    */
   public TUuid(String s) throws IllegalArgumentException, NumberFormatException {
      if (s == null) {
         throw new IllegalArgumentException();
      }
      
      // StringTokenizer skips empty tokens, so doubled, leading or trailing dashes do not add to
      // the count of 5.
      StringTokenizer t = new StringTokenizer(s, "-");
      if (t.countTokens() != 5) {
         throw new IllegalArgumentException();
      }
      
      String tmp = t.nextToken();
      if (tmp.length() != 8) {
         throw new IllegalArgumentException();
      }
      long time_low = Long.parseLong(tmp, 16);
      
      tmp = t.nextToken();
      if (tmp.length() != 4) {
         throw new IllegalArgumentException();
      }
      int time_mid = Integer.parseInt(tmp, 16);
      
      tmp = t.nextToken();
      if (tmp.length() != 4) {
         throw new IllegalArgumentException();
      }
      int time_hi = Integer.parseInt(tmp, 16);
      
      tmp = t.nextToken();
      if (tmp.length() != 4) {
         throw new IllegalArgumentException();
      }
      int clock_seq = Integer.parseInt(tmp, 16);
      
      tmp = t.nextToken();
      if (tmp.length() != 12) {
         throw new IllegalArgumentException();
      }
      long node = Long.parseLong(tmp, 16);
      
      // The same version 1 and variant checks as the byte-array constructor are applied, so both
      // constructors accept the same values.
      if (((clock_seq >>> 14) & 0x03) != 0x02 || 
          ((time_hi >>> 12) & 0x0F) != 0x01 ||
          time_low > 0xFFFFFFFFL ||
          time_mid > 0xFFFFL ||
          time_hi > 0xFFFFL ||
          clock_seq > 0xFFFFL || 
          node > 0xFFFFFFFFFFFFL) {
         throw new IllegalArgumentException();
      }
      
      fUuid = new byte[16];
      
      fUuid[0] = (byte) ((time_low & 0xFF000000L) >> 24);  // bits 32-25 of time_low
      fUuid[1] = (byte) ((time_low & 0x00FF0000L) >> 16);  // bits 24-17 of time_low
      fUuid[2] = (byte) ((time_low & 0x0000FF00L) >> 8);   // bits 16-9  of time_low
      fUuid[3] = (byte) (time_low & 0x000000FFL);          // bits 8-1   of time_low
      fUuid[4] = (byte) ((time_mid & 0x0000FF00) >> 8);   // bits 16-9  of time_mid
      fUuid[5] = (byte) (time_mid & 0x000000FF);           // bits 8-1   of time_mid
      fUuid[6] = (byte) ((time_hi & 0x0000FF00) >> 8);   // bits 16-9  of time_hi
      fUuid[7] = (byte) (time_hi & 0x000000FF);           // bits 8-1   of time_hi
      fUuid[8] = (byte) ((clock_seq & 0x0000FF00) >> 8);   //high byte of clock_seq
      fUuid[9] = (byte) (clock_seq & 0x000000FF);          //low byte of clock_seq
      fUuid[10] = (byte) ((node & 0x0000FF0000000000L) >> 40); //high byte of node
      fUuid[11] = (byte) ((node & 0x000000FF00000000L) >> 32); // byte 5 of node
      fUuid[12] = (byte) ((node & 0x00000000FF000000L) >> 24); // byte 4 of node
      fUuid[13] = (byte) ((node & 0x0000000000FF0000L) >> 16); // byte 3 of node
      fUuid[14] = (byte) ((node & 0x000000000000FF00L) >> 8);  // byte 2 of node
      fUuid[15] = (byte) (node & 0x00000000000000FFL);         //low byte of node
   }
   
   static void setNode() {
      if (fNode == null) {
         // random node id, created once per VM; the 0x80 bit of the first
         // byte is always set
         fNode = new byte[6];
         fRand.nextBytes(fNode);
      }
      // This bit is set even when fNode already exists.
      fNode[0] |= (byte) 0x80;
   }
   
   /**
    * Example: at epoch millisecond 0 this returns (0 + 12219292800000) * 10000 =
    * 122192928000000000. The last four decimal digits are always zero, which leaves room for
    * fClockAdj.
    */
   static long getTime() {
      // get 100-nanosecond time offset from October 15, 1582
      long time = System.currentTimeMillis();
      // add time between 15-Oct-1582 and 1-Jan-70
      time += kTimeOffset;
      // convert from ms to X100ns units
      time *= 10000; // X100ns
      // keep the lower 60 bits
      time &= 0x0FFFFFFFFFFFFFFFL;
      return time;
   }
   
   /**
    * The 16-byte array representing this UUID.
    * @return the 16-byte array value for this UUID
    */
   public byte[] toArray() {
      // A copy is returned so callers cannot change this UUID's bytes.
      return fUuid.clone();
   }
   
   /**
    * The 36-character string in hexidecimal format representing this UUID.
    * @return a 36-character hexidecimal string representation of this UUID
    */
   public String toString() {
      // 32 hex digits plus 4 dashes make 36 characters. The dashes follow digit positions 7, 11,
      // 15 and 19, giving groups of 8-4-4-4-12.
      StringWriter buf = new StringWriter(36);
      PrintWriter out = new PrintWriter(buf);
      
      for (int i = 0; i < (fUuid.length * 2); ++i) {
         byte b;
         if (i % 2 == 0) {
            // The byte is sign-extended by >>>, and the 0x0F mask removes those extra bits.
            b = (byte) ((fUuid[i / 2] >>> 4) & 0x0F);
         } else {
            b = (byte) (fUuid[i / 2] & 0x0F);
         }
         char c;
         switch (b) {
            case 10 :
            case 11 :
            case 12 :
            case 13 :
            case 14 :
            case 15 :
               c = (char) ('a' + (b  - 10));
               break;
            default :
               c = (char) ('0' + b);
               break;
         }
         out.print(c);
         switch (i) {
            case 7 :
            case 11 :
            case 15 :
            case 19 :
               out.print('-');
         }
      }
      
      return buf.toString();
   }
   
   /**
    * Comparison against another object for equality.  You can also check
    * against a String or byte[16]
    * @param o another UUID object, String, or byte array (byte[]).
    * @return true if the other object is the same UUID as this object.
    */
   public boolean equals(Object o) {
      if (o == null) {
         return false;
      } else if (o == this) {
         return true;
      }
      
      TUuid tmp = null;
      // A String or byte[] counts as equal when it parses to the same 16 bytes. Input that does
      // not parse makes the result false and is never thrown.
      if (o instanceof TUuid) {
         tmp = (TUuid) o;
      } else if (o instanceof String) {
         try {
            tmp = new TUuid((String) o);
         } catch (IllegalArgumentException ignore) {
            // this is as expected, the string was invalid
         }
      } else if (o instanceof byte[]) {
         try {
            tmp = new TUuid((byte[]) o);
         } catch (IllegalArgumentException ignore) {
            // this is as expected, the array was invalid
         }
      }
      
      if (tmp != null) {
         return Arrays.equals(fUuid, tmp.fUuid);
      }
      
      return false;
   }
   
   /**
    * The hash code returned is merely an summation of the octet array positioned
    * by index (starting at 1).
    * @return the hash code of this object.
    */
   public int hashCode() {
      // Bytes are signed (-128 to 127) and weighted 1 to 16. Equal arrays always give equal codes,
      // which matches equals.
      int code = 0;
      for (int i = 0; i < fUuid.length; i++) {
         code += (fUuid[i] * (i + 1));
      }
      return code;
   }
   
   /**
    * Generate the uuid outside the constructor the input stream must take 16 bytes
    * @param in the stream which the uuid de-serialize from.
    * @return the de-serialized form of the uuid.
    * @exception IOException or IllegalArgumentException
    */
   public static TUuid readExternal(DataInput in) 
         throws IOException, IllegalArgumentException {
      byte[] buf = new byte[16];
      // Fewer than 16 available bytes end in EOFException. Bytes that do not form a valid UUID end
      // in IllegalArgumentException.
      in.readFully(buf);
      TUuid uuid = new TUuid(buf);
      return uuid;
   }
   
   /**
    * Externalize the uuid outside the toArray or toString method.
    * @param out the stream which the uuid serialize to.
    * @exception IOException: Any of the usual Input/Output related exceptions.
    */
   public void writeExternal(DataOutput out) throws IOException {
      // Writes exactly the 16 raw bytes that readExternal expects.
      out.write(fUuid);
   }
   
   private static void main(String[] args) {
      
      System.out.println("Testing class TUuid...\n");
      
      try {
         TUuid u = new TUuid();
         
         // test toString
         System.out.print("  Base UUID: '" + u + "'");
         // test hashCode
         System.out.println("\thashCode = " + u.hashCode());
         
         // from byte[]
         TUuid u1 = new TUuid(u.toArray());
         // test toString
         System.out.print(" Array UUID: '" + u1 + "'");
         // test hashCode
         System.out.println("\thashCode = " + u1.hashCode());
         
         // from String
         TUuid u2 = new TUuid(u.toString());
         System.out.print("String UUID: '" + u2 + "'");
         System.out.println("\thashCode = " + u2.hashCode());
         
         // test read/write to file I/O
         TUuid u3 = null;
         try {
            File f = File.createTempFile("TUuid", ".tmp");
            f.deleteOnExit();
            RandomAccessFile r = new RandomAccessFile(f, "rw");
            try {
               u.writeExternal(r);
               r.seek(0);
               u3 = TUuid.readExternal(r);
               System.out.print("  File UUID: '" + u3 + "'");
               System.out.println("\thashCode = " + u3.hashCode());
            } finally {
               r.close();
            }
         } catch (IOException e) {
            e.printStackTrace(System.out);
         }
         
         // stand-alone value for comparisons later
         TUuid otherU = new TUuid();
         System.out.print(" Other UUID: '" + otherU + "'");
         System.out.println("\thashCode = " + otherU.hashCode());
         
         System.out.println();
         
         // generate a few to make sure counter is working
         for (int i = 0; i < 10; i++) {
            TUuid v = new TUuid();
            System.out.print("  v[" + i + "] UUID: '" + v + "'");
            System.out.println("\thashCode = " + v.hashCode());
         }
         
         // now test for equality and inequality
         if ((!u.equals(u)) || (u.hashCode() != u.hashCode())) {
            System.out.println("ERROR: Base UUID != Base UUID");
         }
         
         if ((!u.equals(u1)) || (u.hashCode() != u1.hashCode())) {
            System.out.println("ERROR: Base UUID != Array UUID");
         }
         
         if ((!u2.equals(u)) || (u2.hashCode() != u.hashCode())) {
            System.out.println("ERROR: String UUID != Base UUID");
         }
         
         if ((!u.equals(u3)) || (u.hashCode() != u3.hashCode())) {
            System.out.println("ERROR: Base UUID != File UUID");
         }
         
         if (otherU.equals(u)) {
            System.out.println("ERROR: Other UUID == Base UUID");
         }
         
      } finally {
         System.out.println("\nDone!");
      }
   }
   
}
