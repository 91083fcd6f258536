/*
 * Holds one immutable set of navigation settings: the single-top and restore-state flags, a
 * pop-up-to target given by id or by route, whether that target is popped inclusively and has its
 * state saved, and four animation ids. The nested builder a gathers these through chained setters
 * and keeps one pop-up-to target at a time. Its build picks the route-taking constructor when a
 * route is set, and the id path otherwise. Equality and hashing cover every setting, the route
 * included.
 */
package androidx.navigation

import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes
import androidx.annotation.IdRes

/**
 * The primary constructor is internal. popUpToRoute is not among its parameters, so it stays null
 * on this path.
 */
public class NavOptions internal constructor(
    private val singleTop: Boolean,
    private val restoreState: Boolean,
    private val popUpToId: Int,
    private val popUpToInclusive: Boolean,
    private val popUpToSaveState: Boolean,
    @AnimRes @AnimatorRes private val enterAnim: Int,
    @AnimRes @AnimatorRes private val exitAnim: Int,
    @AnimRes @AnimatorRes private val popEnterAnim: Int,
    @AnimRes @AnimatorRes private val popExitAnim: Int
) {

    public fun getEnterAnim(): Int {
        return enterAnim
    }


    public fun getExitAnim(): Int {
        return exitAnim
    }


    public fun getPopEnterAnim(): Int {
        return popEnterAnim
    }


    public fun getPopExitAnim(): Int {
        return popExitAnim
    }

    /**
     * When the options came from a route, this is the hash code derived from that route. With
     * neither an id nor a route set, it is -1.
     */
    public fun getPopUpToId(): Int {
        return popUpToId
    }

    public fun isPopUpToInclusive(): Boolean {
        return popUpToInclusive
    }

    /**
     * Returns the single-top flag set through the builder's d.
     */
    public fun g(): Boolean {
        return singleTop
    }

    public fun isPopUpToSaveState(): Boolean {
        return popUpToSaveState
    }

    public fun i(): Boolean {
        return restoreState
    }

    /**
     * The builder is mutable and every setter returns the same instance. Each call to build makes
     * a new NavOptions from the values held at that moment.
     */
    @Suppress("unused")
    class a {
        private var singleTop: Boolean = false
        private var restoreState: Boolean = false
        private var popUpToRoute: String? = null
        private var popUpToInclusive: Boolean = false
        private var popUpToSaveState: Boolean = false
        private var popUpToId: Int = -1

        @AnimRes
        @AnimatorRes
        private var enterAnim: Int = -1

        @AnimRes
        @AnimatorRes
        private var exitAnim: Int = -1

        @AnimRes
        @AnimatorRes
        private var popEnterAnim: Int = -1

        @AnimRes
        @AnimatorRes
        private var popExitAnim: Int = -1


        public fun setEnterAnim(@AnimRes @AnimatorRes enterAnim: Int): a {
            this.enterAnim = enterAnim
            return this
        }


        public fun setExitAnim(@AnimRes @AnimatorRes exitAnim: Int): a {
            this.exitAnim = exitAnim
            return this
        }


        public fun d(singleTop: Boolean): a {
            this.singleTop = singleTop
            return this
        }


        public fun setPopEnterAnim(@AnimRes @AnimatorRes popEnterAnim: Int): a {
            this.popEnterAnim = popEnterAnim
            return this
        }


        public fun setPopExitAnim(@AnimRes @AnimatorRes popExitAnim: Int): a {
            this.popExitAnim = popExitAnim
            return this
        }

        /**
         * Targets a destination by id and clears any route, so whichever of g and h runs last
         * decides the target. popUpToSaveState is false when omitted.
         */
        public fun g(
            @IdRes popUpToId: Int,
            popUpToInclusive: Boolean,
            popUpToSaveState: Boolean = false
        ): a {
            this.popUpToId = popUpToId
            this.popUpToRoute = null
            this.popUpToInclusive = popUpToInclusive
            this.popUpToSaveState = popUpToSaveState
            return this
        }


        /**
         * Targets a route and resets the id to -1. A null route leaves no target set, so build
         * takes the id path and gives popUpToId -1.
         */
        public fun h(
            route: String?,
            popUpToInclusive: Boolean,
            popUpToSaveState: Boolean
        ): a {
            this.popUpToRoute = route
            this.popUpToId = -1
            this.popUpToInclusive = popUpToInclusive
            this.popUpToSaveState = popUpToSaveState
            return this
        }


        public fun setRestoreState(restoreState: Boolean): a {
            this.restoreState = restoreState
            return this
        }


        /**
         * A non-null route picks the public constructor, which derives the id from the route and
         * keeps the route for equality. Otherwise the stored id is used as is; for example, g(5,
         * true) then build gives popUpToId 5 and a null route.
         */
        fun build(): NavOptions = popUpToRoute?.let {
            NavOptions(
                singleTop,
                restoreState,
                it,
                popUpToInclusive,
                popUpToSaveState,
                enterAnim,
                exitAnim,
                popEnterAnim,
                popExitAnim
            )
        } ?: run {
            NavOptions(
                singleTop,
                restoreState,
                popUpToId,
                popUpToInclusive,
                popUpToSaveState,
                enterAnim,
                exitAnim,
                popEnterAnim,
                popExitAnim
            )
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The javaClass check guarantees that the cast below succeeds.
        if (other == null || javaClass != other.javaClass) return false

        other as NavOptions

        if (singleTop != other.singleTop) return false
        if (restoreState != other.restoreState) return false
        if (popUpToId != other.popUpToId) return false
        // Two options whose routes differ but whose derived ids collide are still unequal, because
        // the route strings are compared as well.
        if (popUpToRoute != other.popUpToRoute) return false
        if (popUpToInclusive != other.popUpToInclusive) return false
        if (popUpToSaveState != other.popUpToSaveState) return false
        if (enterAnim != other.enterAnim) return false
        if (exitAnim != other.exitAnim) return false
        if (popEnterAnim != other.popEnterAnim) return false
        if (popExitAnim != other.popExitAnim) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each field in with a multiply-by-31 step, in the same order as equals. For
        // example, singleTop true with restoreState false gives 31 after the second step.
        var result = if (singleTop) 1 else 0
        result = 31 * result + (if (restoreState) 1 else 0)
        result = 31 * result + popUpToId
        result = 31 * result + (popUpToRoute?.hashCode() ?: 0)
        result = 31 * result + (if (popUpToInclusive) 1 else 0)
        result = 31 * result + (if (popUpToSaveState) 1 else 0)
        result = 31 * result + enterAnim
        result = 31 * result + exitAnim
        result = 31 * result + popEnterAnim
        result = 31 * result + popExitAnim
        return result
    }
    private var popUpToRoute: String? = null


    public constructor(
        singleTop: Boolean,
        restoreState: Boolean,
        popUpToRoute: String?,
        popUpToInclusive: Boolean,
        popUpToSaveState: Boolean,
        @AnimRes @AnimatorRes enterAnim: Int,
        @AnimRes @AnimatorRes exitAnim: Int,
        @AnimRes @AnimatorRes popEnterAnim: Int,
        @AnimRes @AnimatorRes popExitAnim: Int
    ) : this(
        singleTop,
        restoreState,
        NavDestination.createRoute(popUpToRoute).hashCode(),
        popUpToInclusive,
        popUpToSaveState,
        enterAnim,
        exitAnim,
        popEnterAnim,
        popExitAnim
    ) {
        // Assigned after delegation because the primary constructor has no route parameter.
        this.popUpToRoute = popUpToRoute
    }
}
