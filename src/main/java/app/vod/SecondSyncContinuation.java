/*
 * Stores a suspended getSeriesInfo call, keeping request, offset, result and label between
 * resumptions. invokeSuspend re-enters that method with this object.
 */
package app.vod;

import app.xtream.Account;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of VodRepository2.getSeriesInfo.
 */
public final class SecondSyncContinuation extends ContinuationImpl {
	
	public Account request;
	
	public long offset;
	
	public Object result;
	
	public int label;
	
	public final VodRepository2 this$0;
	
	public SecondSyncContinuation(VodRepository2 owner, ContinuationImpl actor) {
		super(actor);
		this.this$0 = owner;
	}
	
	@Override
	public final Object invokeSuspend(Object result) {
		this.result = result;
		// The top bit is set on label before re-entry; null and 0L are passed because the fields
		// here carry the state.
		this.label |= 0x80000000;
		return this.this$0.getSeriesInfo(null, 0L, this);
	}
}
