/*
 * Unchecked error from TSimpleTransferImpl transfers, holding a message plus details that toString
 * prints on labeled lines.
 */
package com.melvaza.deploy.adapters.od;

public class TSimpleTransferException extends RuntimeException
{
   public TSimpleTransferException(String msg)
   {
      super(msg);
   }
   
   public TSimpleTransferException(String msg, String details)
   {
      super(msg);
      this.setDetails(details);
   }
   
   public void setDetails(String details)
   {
      // Appends without a separator; fDetails is already "" here even from the constructor, since
      // field initializers run before its body.
      fDetails = fDetails.concat(details);
   }
   
   public String getDetails()
   {
      return fDetails;
   }
   
   public String toString()
   {
      StringBuffer sb = new StringBuffer ();
      return sb.append ("message: ")
               .append (super.getMessage ())
               .append ("\nDetails: ")
               .append (this.fDetails)
               .append ("\n")
               .toString ();
   }
   
   private String fDetails = "";
}
