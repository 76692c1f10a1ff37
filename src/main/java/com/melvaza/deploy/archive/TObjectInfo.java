/*
 * Identifies a repository object by three objid values (server, archive, object) and converts them
 * to and from a 72-character archive-DB name made of three 24-digit hex fields. TRepository's hex
 * helpers do the byte and string conversion in both directions, so for 12-byte IDs getDBObjectName
 * yields the form that setFromDBObjectName parses. Equality compares all three ID byte arrays.
 */
package com.melvaza.deploy.archive;

import com.melvaza.sj100.sciface.objid;

public class TObjectInfo
{
  private objid               serverId;
  private objid               archiveId;
  private objid               objectId;
  private String              stringRep = null;
  
  public TObjectInfo(objid serverId, objid archiveId, objid branchId)
  {
    this.serverId = serverId;
    this.archiveId = archiveId;
    this.objectId = branchId;
  }
  
  public TObjectInfo(String dbObjectName) throws TObjectInfoException
  {
    setFromDBObjectName(dbObjectName);
  }
  
  public objid getServerId() { return this.serverId; }
  public objid getArchiveId() { return this.archiveId; }
  public objid getObjectId() { return this.objectId; }

  public String getServerIdStr() { return getIdStr(this.serverId); }
  public String getArchiveIdStr() { return getIdStr(this.archiveId); }
  public String getObjectIdStr() { return getIdStr(this.objectId); }
  
  public static String getIdStr(objid id) 
  {
    return TRepository.getHexString(id.getId());
  }

  public static objid getObjId(String idStr)
  {
    return new objid(TRepository.hexStringToBytes(idStr));
  }  
  public void setFromDBObjectName(String dbObjectName) throws TObjectInfoException
  {
    // Only the length is checked before each 24-character slice is decoded by hexStringToBytes;
    // for example, characters 0 to 23 become the server ID. A null name or one of any other length
    // throws the unchecked TObjectInfoException.
    if (dbObjectName == null || dbObjectName.length() != 72)
    {
      throw new TObjectInfoException("Invalid objectID from archive DB:" + dbObjectName);
    }
    String serverHex = dbObjectName.substring(0,24);
    this.serverId = getObjId(serverHex);
    String archiveHex = dbObjectName.substring(24,48);
    this.archiveId = getObjId(archiveHex);
    String objectHex = dbObjectName.substring(48,72);
    this.objectId = getObjId(objectHex);
  }
  
  public static TObjectInfo fromDBObjectName(String dbObjectName)  throws TObjectInfoException
  {
    TObjectInfo obj = new TObjectInfo(dbObjectName);
    return obj;
   }
  
  /**
   * Concatenates the server, archive and object hex in the same order that setFromDBObjectName
   * slices them.
   */
  public String getDBObjectName() 
  {
    StringBuffer ret = new StringBuffer();
    ret.append(getServerIdStr());
    ret.append(getArchiveIdStr());
    ret.append(getObjectIdStr());
    return ret.toString();
  }
  
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof TObjectInfo)) return false;

    TObjectInfo objInfo = (TObjectInfo) o;
    if (!TRepository.compareByteArrays(this.objectId.getId(), objInfo.objectId.getId())) return false;
    if (!TRepository.compareByteArrays(this.archiveId.getId(), objInfo.archiveId.getId())) return false;
    if (!TRepository.compareByteArrays(this.serverId.getId(), objInfo.serverId.getId())) return false;
    return true;
  }
  
  /**
   * Hashes only the first non-null ID, checked in the order object, archive, server. Each byte is
   * XOR-ed into the accumulator, which is then shifted left 8 bits.
   */
  public int hashCode()
  {
    int result = 29;
    byte[] array = null;
    array = (getObjectId()  != null? getObjectId().getId():
            (getArchiveId() != null? getArchiveId().getId():
            (getServerId()  != null? getServerId().getId():
            new byte[0])));
    
    for (int i = 0; i < array.length; i ++)
    {
      result ^= array[i];
      result <<= 8;
    }
    return result;
  }
  
  
  public String toString()
  {
    // The text is built once and cached in stringRep; later calls return the cached string.
    if (stringRep != null)
    {
      return stringRep;
    }
    
    StringBuffer buff = new StringBuffer();
    buff.append("TObjectInfo ");
    buff.append("{ ");
    buff.append("serverId=" + TRepository.getHexString(this.serverId.getId()) + ",");
    buff.append("archiveId=" + TRepository.getHexString(this.archiveId.getId()) + ",");
    buff.append("objectId=" + TRepository.getHexString(this.objectId.getId()));    
    buff.append(" }");
    this.stringRep = buff.toString();
    return this.stringRep;
  }
}
