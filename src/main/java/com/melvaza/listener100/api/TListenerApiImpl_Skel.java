/*
 * Server-side dispatcher for TListenerApiImpl. dispatch works out which operation a remote call
 * names, reads any argument from the call stream, calls the matching server method and writes its
 * result back. Operation numbers follow the order of the operations array: getStatus(), then
 * getStatus(String), then shutdown(). Stream failures are wrapped in MarshalException or
 * UnmarshalException.
 */
package com.melvaza.listener100.api;

public final class TListenerApiImpl_Skel implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("com.melvaza.listener100.management.TStatus getStatus()[]"),
	new java.rmi.server.Operation("com.melvaza.listener100.management.TStatus getStatus(java.lang.String)"),
	new java.rmi.server.Operation("boolean shutdown()")
    };
    
    private static final long interfaceHash = -5190324858053687367L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a copy so callers cannot change the shared static table.
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller names the method by its hash instead. Each known hash maps
	// to its index in operations, and any other hash is rejected.
	if (opnum < 0) {
	    if (hash == -2804630212898630720L) {
		opnum = 0;
	    } else if (hash == 8492619720128338695L) {
		opnum = 1;
	    } else if (hash == -2570558122010877645L) {
		opnum = 2;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // When a plain operation number is given, the caller's interface hash must match this
	    // skeleton's, or the call is refused.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	com.melvaza.listener100.api.TListenerApiImpl server = (com.melvaza.listener100.api.TListenerApiImpl) obj;
	switch (opnum) {
	case 0:
	{
	    // This call has no arguments to read, so the input stream is released before the server
	    // method runs.
	    call.releaseInputStream();
	    com.melvaza.listener100.management.TStatus[] $result = server.getStatus();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 1:
	{
	    java.lang.String $param_String_1 = null;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Releasing the stream in finally frees it even when reading the argument fails.
		call.releaseInputStream();
	    }
	    com.melvaza.listener100.management.TStatus $result = server.getStatus($param_String_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 2:
	{
	    call.releaseInputStream();
	    boolean $result = server.shutdown();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
