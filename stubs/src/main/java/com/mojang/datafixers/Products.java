// Stand-in for DataFixerUpper's Products (not available here): the field groups of a RecordCodecBuilder, P1 to P14, with and(...) and apply(...).
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function7;
import com.mojang.datafixers.util.Function8;
import com.mojang.datafixers.util.Function9;
import com.mojang.datafixers.util.Function10;
import com.mojang.datafixers.util.Function11;
import com.mojang.datafixers.util.Function12;
import com.mojang.datafixers.util.Function13;
import com.mojang.datafixers.util.Function14;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DataFixerUpper's Products goes on past P14, gives each product accessors for its fields and has
 * and(...) overloads that take whole products; this stub stops at P14, whose class has no
 * and(...), and each product keeps only a list of its fields.
 */
@SuppressWarnings("unchecked")
public interface Products {

    private static List<App<?, ?>> with(List<App<?, ?>> fields, App<?, ?> next) {
        List<App<?, ?>> all = new ArrayList<>(fields);
        all.add(next);
        return all;
    }

    final class P1<F, T1> {
        private final List<App<?, ?>> fields;

        /**
         * In the library P1 holds one App field; here every product is built from the list of
         * fields gathered so far, and the constructor copies that list so later and(...) calls
         * cannot change it.
         */
        public P1(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T2> P2<F, T1, T2> and(App<F, T2> t2) {
            return new P2<>(with(fields, t2));
        }

        /**
         * The instance argument is ignored in every apply of this stub, unlike the library, whose
         * apply works through the Applicative it is given; here the field list goes to
         * RecordCodecBuilder.combine with a function that casts the array entries by position, so
         * a[0] must be the first field added.
         */
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, java.util.function.Function<T1, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0]));
        }
    }

    final class P2<F, T1, T2> {
        private final List<App<?, ?>> fields;

        public P2(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T3> P3<F, T1, T2, T3> and(App<F, T3> t3) {
            return new P3<>(with(fields, t3));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, java.util.function.BiFunction<T1, T2, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1]));
        }
    }

    final class P3<F, T1, T2, T3> {
        private final List<App<?, ?>> fields;

        public P3(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T4> P4<F, T1, T2, T3, T4> and(App<F, T4> t4) {
            return new P4<>(with(fields, t4));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function3<T1, T2, T3, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }

    final class P4<F, T1, T2, T3, T4> {
        private final List<App<?, ?>> fields;

        public P4(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T5> P5<F, T1, T2, T3, T4, T5> and(App<F, T5> t5) {
            return new P5<>(with(fields, t5));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function4<T1, T2, T3, T4, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
    }

    final class P5<F, T1, T2, T3, T4, T5> {
        private final List<App<?, ?>> fields;

        public P5(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T6> P6<F, T1, T2, T3, T4, T5, T6> and(App<F, T6> t6) {
            return new P6<>(with(fields, t6));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }

    final class P6<F, T1, T2, T3, T4, T5, T6> {
        private final List<App<?, ?>> fields;

        public P6(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(App<F, T7> t7) {
            return new P7<>(with(fields, t7));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }

    final class P7<F, T1, T2, T3, T4, T5, T6, T7> {
        private final List<App<?, ?>> fields;

        public P7(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(App<F, T8> t8) {
            return new P8<>(with(fields, t8));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }
    }

    final class P8<F, T1, T2, T3, T4, T5, T6, T7, T8> {
        private final List<App<?, ?>> fields;

        public P8(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(App<F, T9> t9) {
            return new P9<>(with(fields, t9));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7]));
        }
    }

    final class P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> {
        private final List<App<?, ?>> fields;

        public P9(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(App<F, T10> t10) {
            return new P10<>(with(fields, t10));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8]));
        }
    }

    final class P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> {
        private final List<App<?, ?>> fields;

        public P10(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(App<F, T11> t11) {
            return new P11<>(with(fields, t11));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9]));
        }
    }

    final class P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> {
        private final List<App<?, ?>> fields;

        public P11(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(App<F, T12> t12) {
            return new P12<>(with(fields, t12));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10]));
        }
    }

    final class P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> {
        private final List<App<?, ?>> fields;

        public P12(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(App<F, T13> t13) {
            return new P13<>(with(fields, t13));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11]));
        }
    }

    final class P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> {
        private final List<App<?, ?>> fields;

        public P13(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(App<F, T14> t14) {
            return new P14<>(with(fields, t14));
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12]));
        }
    }

    final class P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> {
        private final List<App<?, ?>> fields;

        public P14(List<App<?, ?>> fields) {
            this.fields = List.copyOf(fields);
        }

        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> function) {
            return RecordCodecBuilder.combine(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13]));
        }
    }
}
