package async;

import kotlinx.coroutines.CoroutineScope;

public interface TaskScope extends CoroutineScope {
}
