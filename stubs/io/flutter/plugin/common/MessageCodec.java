// Stand-in for Flutter's MessageCodec: only names the codec of a channel or platform view; values pass
// between the two sides as they are.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
