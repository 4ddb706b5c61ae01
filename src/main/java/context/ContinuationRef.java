package context;

import kotlin.coroutines.Continuation;

public interface ContinuationRef extends Continuation<Object> {
}
