// Stand-in for DataFixerUpper's DataResult (not available here): a success value or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new Error<>(message, Optional.of(partialResult));
    }

    /** The value, only when this is a success. */
    Optional<R> result();

    /** The error, only when this is one. */
    Optional<Error<R>> error();

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    /** On an error the function still runs on the partial value, and both messages are kept. */
    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    default boolean isSuccess() {
        return this instanceof Success;
    }

    /** The value, or the partial value of an error after reporting its message. */
    default Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> error) {
            onError.accept(error.message());
            return error.partialValue();
        }
        return result();
    }

    default Optional<R> resultOrPartial() {
        return this instanceof Error<R> error ? error.partialValue() : result();
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Error<R> error) {
            throw exception.apply(error.message());
        }
        return ((Success<R>) this).value();
    }

    /**
     * Success holds only its value, and Error below holds only its message and partial value,
     * while the library's records also carry a Lifecycle.
     */
    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.of(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(value);
        }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            if (partialValue.isEmpty()) {
                return new Error<>(messageSupplier, Optional.empty());
            }
            DataResult<T> next = function.apply(partialValue.get());
            if (next instanceof Error<T> second) {
                return new Error<>(() -> message() + "; " + second.message(), second.partialValue());
            }
            return new Error<>(messageSupplier, next.result());
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + partialValue.map(value -> ": " + value).orElse("") + "]";
        }
    }
}
