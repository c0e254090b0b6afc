package app.core;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * An enum interface that defines a long value used for something like BitTrick flags.
 *
 * @param <E> the enumeration type
 */
public interface ValueEnum<E extends Enum<E>> {
    /**
     * @return the value of the enum, which can be an arbitrary value or a bit trick flag.
     */
    long getValue();

    /**
     * Utility class that provides static utility methods that pertain to {@link ValueEnum}
     * relating to the use of BitTricks.
     */
    class FlagUtils {
        /**
         * Returns an effective version of the given set. The given set is returned, if it is
         * non-null or the empty set of the requested type otherwise.
         *
         * @param specifiedSet The set, which is not null, or {@code null}.
         * @param <E>          The generic enum type of the set.
         * @param enumType     The type of the enum.
         * @return The specified set if it is non-null or {@link EnumSet#noneOf(Class)} otherwise.
         */
        public static <E extends Enum<E>> Set<E> nonNullSet(Set<E> specifiedSet, Class<E> enumType) {
            return specifiedSet == null ? EnumSet.noneOf(enumType) : specifiedSet;
        }

        /**
         * Returns true if the bit trick for the given mask and flag is true.
         *
         * @param mask the bit trick mask
         * @param flag the bit trick flag to check
         * @param <E>  the enumeration type
         * @return true if the bit trick for the given mask and flag is true
         */
        public static <E extends ValueEnum<?>> boolean hasFlag(long mask, E flag) {
            // True when any bit is shared. A negative result is treated as not set, so a flag
            // using the top bit is never reported.
            return (mask & flag.getValue()) > 0;
        }

        /**
         * Converts a bit trick mask to a set of enum type values
         *
         * @param mask      the bit trick mask
         * @param enumClass the enumeration class type
         * @param <E>       the enumeration type
         * @return a set of enums
         * @throws IllegalArgumentException if {@code enumClass} does not implement {@link ValueEnum}
         */
        // Suppressed as the cast to an EnumSet<E> is only executed if the enum class satisfies both Enum<E> and ValueEnum<E>
        @SuppressWarnings("unchecked")
        public static <E extends Enum<E>> EnumSet<E> toEnumSet(long mask, Class<E> enumClass) {
            // Checked at run time because the type bound only requires Enum, so the later cast can
            // fail for a plain enum.
            if (!ValueEnum.class.isAssignableFrom(enumClass))
                throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");

            // Every constant whose bits overlap the mask is added, so a constant worth 0 is never
            // included and overlapping values can add more than one constant.
            EnumSet<E> set = EnumSet.noneOf(enumClass);
            for (E enumValue : enumClass.getEnumConstants()) {
                if (hasFlag(mask, (ValueEnum<E>) enumValue)) {
                    set.add(enumValue);
                }
            }
            return set;
        }

        /**
         * Converts a collection of enums to a bit trick mask
         *
         * @param flags the collection of enum types from which to convert
         * @param <E>   the enumeration type
         * @return the bit trick mask combining the values of all given enums
         */
        public static <E extends Enum<E>> long toFlagMask(Collection<E> flags) {
            // An empty collection gives 0; any constant that is not a ValueEnum throws and
            // discards the bits gathered so far.
            long mask = 0L;
            for (E enumValue : flags) {
                if (enumValue instanceof ValueEnum<?>) {
                    mask |= ((ValueEnum<?>) enumValue).getValue();
                } else {
                    throw new IllegalArgumentException("Can only be used with EnumWithValue enums.");
                }
            }
            return mask;
        }

        /**
         * Creates an enum value from its matching integral value. The additional default value is used to provide a result
         * even if no enum value was found.
         *
         * @param value       The numeric value of the enum constant.
         * @param enumType    The enum type in question.
         * @param defaultEnum The default enum if no such value could be found.
         * @param <E>         The generic enum type.
         * @return The described enum constant, or the default value.
         */
        public static <E extends ValueEnum<?>> E fromValue(long value, Class<E> enumType, E defaultEnum) {
            // Linear scan; when values repeat, the first declared constant wins.
            for (E enumInstance : enumType.getEnumConstants()) {
                if (enumInstance.getValue() == value) {
                    return enumInstance;
                }
            }
            return defaultEnum;
        }

        /**
         * Returns the first argument, when non-null, or the second element of the given value (which may also be {@code null}).
         *
         * @param one The first value.
         * @param two The seconds value.
         * @param <E> The generic enum type.
         * @return The first argument if not {@code null}, the second otherwise.
         */
        public static <E extends Enum<E>> E firstNonNull(E one, E two) {
            return one != null ? one : two;
        }
    }
}
