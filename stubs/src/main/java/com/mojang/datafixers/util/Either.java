// Stand-in for DataFixerUpper's Either (not available here): a value that is either a left or a right, with map.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.function.Function;

/**
 * DFU's Either also has left() and right() as Optionals, plus ifLeft, ifRight and mapLeft; this
 * stub has none of them.
 */
public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(Objects.requireNonNull(value), null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, Objects.requireNonNull(value), false);
    }

    public <C> C map(Function<? super L, ? extends C> onLeft, Function<? super R, ? extends C> onRight) {
        return isLeft ? onLeft.apply(left) : onRight.apply(right);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Either<?, ?> either && isLeft == either.isLeft
                && Objects.equals(left, either.left) && Objects.equals(right, either.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isLeft, left, right);
    }

    @Override
    public String toString() {
        return (isLeft ? "Left[" + left : "Right[" + right) + "]";
    }
}
