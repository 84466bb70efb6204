/*
 * Exposes a member's Java reflection modifier bits through getModifiers. The nested Modifiers
 * helpers turn those bits into a visibility object or into abstract, final and static flags.
 */
package app.reflect.model;

import java.lang.reflect.Modifier;

import javavisibility.PackageVisibility;
import javavisibility.ProtectedStaticVisibility;
import javavisibility.ProtectedVisibility;
import structure.ModifierOwner;
import visibility.Visibilities;
import visibility.Visibility;

public interface ModifiedMember extends ModifierOwner {

    int getModifiers();

    final class Modifiers {

        /**
         * Checks public first, then private, then protected, which is split by the static bit;
         * with no access bit set the result is package visibility. Example: protected plus static
         * bits give ProtectedStaticVisibility.
         */
        public static Visibility visibilityOf(ModifiedMember m) {
            int modifiers = m.getModifiers();
            return Modifier.isPublic(modifiers)    ? Visibilities.Public.INSTANCE :
                Modifier.isPrivate(modifiers)                            ? Visibilities.Private.INSTANCE :
                    Modifier.isProtected(modifiers) ? (Modifier.isStatic(modifiers) ? ProtectedStaticVisibility.INSTANCE : ProtectedVisibility.INSTANCE) :
                                                                                         PackageVisibility.INSTANCE;
        }

        public static boolean isAbstract(ModifiedMember m) {
            return Modifier.isAbstract(m.getModifiers());
        }

        public static boolean isFinal(ModifiedMember m) {
            return Modifier.isFinal(m.getModifiers());
        }

        public static boolean isStatic(ModifiedMember m) {
            return Modifier.isStatic(m.getModifiers());
        }

    }

}
