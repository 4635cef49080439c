// Stand-in for the Huawei SDK's task.PendingTask (not on any registry): only its type is used.
package task;

public interface PendingTask<T> {
}
