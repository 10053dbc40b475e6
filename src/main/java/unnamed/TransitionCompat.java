/*
 * Helpers that build and clean up transitions between two sets of views, in the shape of a
 * fragment transition on platform android.transition. Callers pass transitions as Object, and each
 * method casts them back. setSharedElementTargets, setSharedTargets and configureSharedTransitions
 * add temporary targets and exclusions and rename views. mergeTransitions combines three
 * transitions into one, and beginTransition starts it on a scene root. scheduleEnterTransition
 * then undoes the temporary targets, exclusions and names on the next pre-draw. addTargets and
 * removeTargets only touch leaf transitions with no id, name or type targets, so transitions with
 * other kinds of targets keep them.
 */
package unnamed;

import android.graphics.Rect;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TransitionCompat {

    /**
     * Mutable holder so an epicenter view can be supplied after the callback that reads it is
     * installed.
     */
    public static class ViewRef {
        public View view;
    }

    public interface ViewProvider {
        View getView();
    }

    /**
     * A null transition gives null; otherwise Transition.clone makes a separate copy.
     */
    public static Object cloneTransition(Object transition) {
        return transition != null ? ((android.transition.Transition) transition).clone() : null;
    }

    /**
     * Returns the same transition with targets added, or null when there is nothing to animate.
     * Visible leaf views and transition groups under nonExistentView are collected, and views
     * already matched by name in namedViews are dropped. If none remain the result is null;
     * otherwise the epicenter view is appended and all of them become targets.
     */
    public static Object setSharedElementTargets(Object transitionObj,
                                           View nonExistentView, ArrayList<View> sharedViews,
                                           Map<String, View> namedViews, View firstOutEpicenterView) {
        final Transition transition = (Transition) transitionObj;
        if (transition != null) {

            collectTransitionGroups(sharedViews, nonExistentView);
            if (namedViews != null) {
                sharedViews.removeAll(namedViews.values());
            }

            if (sharedViews.isEmpty()) {
                transitionObj = null;
            } else {
                sharedViews.add(firstOutEpicenterView);
                addTargets(transition, sharedViews);
            }
        }
        return transitionObj;
    }

    /**
     * Combines up to three transitions into one. If the first or second is null, all non-null ones
     * run together. Otherwise, when sharedElementTransitionStarted is false, the second and first
     * run in sequence and the third runs in parallel. Example: first A, second B, third C and the
     * flag false gives Set(Sequential(B, A), C); with the flag true it gives Set(A, B, C).
     */
    public static Object mergeTransitions(Object firstTransitionObj, Object secondTransitionObj,
                                   Object thirdTransitionObj, boolean sharedElementTransitionStarted) {
        Transition mergedTransition;

        Transition firstTransition = (Transition) firstTransitionObj;
        Transition secondTransition = (Transition) secondTransitionObj;
        Transition thirdTransition = (Transition) thirdTransitionObj;

        // With the first or second transition missing there is no ordering to keep, so the
        // together branch is used.
        if (firstTransition == null || secondTransition == null) {
            sharedElementTransitionStarted = true;
        }

        if (sharedElementTransitionStarted) {
            // Run all given transitions together.
            final TransitionSet together = new TransitionSet();
            if (firstTransition != null) {
                together.addTransition(firstTransition);
            }
            if (secondTransition != null) {
                together.addTransition(secondTransition);
            }
            if (thirdTransition != null) {
                together.addTransition(thirdTransition);
            }
            mergedTransition = together;
        } else {
            // Play the second transition, then the first; the third runs alongside them.
            Transition firstOut = null;
            if (firstTransition != null && secondTransition != null) {
                firstOut = new TransitionSet()
                        .addTransition(secondTransition)
                        .addTransition(firstTransition)
                        .setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
            } else if (secondTransition != null) {
                firstOut = secondTransition;
            } else if (firstTransition != null) {
                firstOut = firstTransition;
            }
            // The third transition runs beside whatever came out of the sequential step.
            if (thirdTransition != null) {
                TransitionSet together = new TransitionSet();
                if (firstOut != null) {
                    together.addTransition(firstOut);
                }
                together.addTransition(thirdTransition);
                mergedTransition = together;
            } else {
                mergedTransition = firstOut;
            }
        }
        return mergedTransition;
    }

    public static String getViewTransitionName(View view) {
        return view.getTransitionName();
    }

    /**
     * The epicenter rectangle is computed lazily on the first request after epicenterRef.view is
     * set, then cached. Until then the callback returns null.
     */
    private static void setEpicenterToRef(Transition transition, final ViewRef epicenterRef) {
        if (transition != null) {
            transition.setEpicenterCallback(new android.transition.Transition.EpicenterCallback() {

                private android.graphics.Rect rect;

                @Override
                public android.graphics.Rect onGetEpicenter(
                        android.transition.Transition transition
                ) {
                    // Once rect is filled it is never recomputed, even if the view later moves.
                    if (rect == null && epicenterRef.view != null) {
                        rect = TransitionCompat.getViewBounds(epicenterRef.view);
                    }
                    return rect;
                }
            });
        }
    }

    /**
     * Undoes the setup made before the transition, on the first pre-draw of nonExistentView. The
     * temporary targets are removed, the exclusions added earlier are lifted, the views in
     * firstOutViewMap get their original names back, and inTransitionViews plus the epicenter view
     * are no longer excluded from the merged transition. Nothing is scheduled when
     * mergedTransition is null.
     */
    public static void scheduleEnterTransition(final View nonExistentView,
                                               final View firstInEpicenterView, Object firstTransitionObj,
                                               final ArrayList<View> firstOutViews, Object secondTransitionObj,
                                               final ArrayList<View> sharedViews, Object thirdTransitionObj,
                                               final ArrayList<View> thirdTransitionTargets,
                                               Object mergedTransitionObj, final ArrayList<View> inTransitionViews,
                                               final Map<String, View> firstOutViewMap) {

        final Transition firstTransition = (Transition) firstTransitionObj;
        final Transition secondTransition = (Transition) secondTransitionObj;
        final Transition thirdTransition = (Transition) thirdTransitionObj;
        final Transition mergedTransition = (Transition) mergedTransitionObj;

        if (mergedTransition != null) {
            nonExistentView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so the cleanup runs only once.
                            nonExistentView.getViewTreeObserver().removeOnPreDrawListener(this);

                            if (firstTransition != null) {
                                removeTargets(firstTransition, firstOutViews);
                                excludeListTargets(firstTransition,
                                        secondTransition, sharedViews, false);
                                excludeListTargets(firstTransition,
                                        thirdTransition, thirdTransitionTargets, false);
                            }
                            if (secondTransition != null) {
                                removeTargets(secondTransition, sharedViews);
                                excludeListTargets(secondTransition,
                                        firstTransition, firstOutViews, false);
                                excludeListTargets(secondTransition,
                                        thirdTransition, thirdTransitionTargets, false);
                            }
                            if (thirdTransition != null) {
                                removeTargets(thirdTransition, thirdTransitionTargets);
                            }
                            Set<Map.Entry<String, View>> entrySet = firstOutViewMap.entrySet();
                            for (Map.Entry<String, View> entry : entrySet) {
                                String name = entry.getKey();
                                View view = entry.getValue();
                                // Each key is the name the view had before being renamed in
                                // configureSharedTransitions, so this restores it.
                                view.setTransitionName(name);
                            }
                            final int count = inTransitionViews.size();
                            for (int i = 0; i < count; i++) {
                                mergedTransition
                                        .excludeTarget(inTransitionViews.get(i), false);
                            }
                            mergedTransition.excludeTarget(firstInEpicenterView, false);
                            // Returning true lets this frame draw.
                            return true;
                        }
                    });
        }
    }

    /**
     * Delegates to TransitionManager.beginDelayedTransition so changes to sceneRoot in this frame
     * animate with the merged transition.
     */
    public static void beginTransition(ViewGroup sceneRoot, Object mergedTransition) {
        android.transition.TransitionManager.beginDelayedTransition(
                sceneRoot, (android.transition.Transition) mergedTransition);
    }

    /**
     * The bounds are measured once, at call time; a view that moves afterwards leaves the
     * epicenter where it was.
     */
    public static void setEpicenterToView(Object transitionObj, View view) {
        final Transition transition = (Transition) transitionObj;
        final Rect rect = getViewBounds(view);
        transition.setEpicenterCallback(new Transition.EpicenterCallback() {
            @Override
            public Rect onGetEpicenter(Transition transition) {
                return rect;
            }
        });
    }

    /**
     * transitionObj must be a TransitionSet. sharedViews is refilled from namedViews, and the
     * set's own target list is replaced with those views and every descendant. nonExistentView is
     * then added and all the views are given as targets to the child transitions.
     */
    public static void setSharedTargets(Object transitionObj, View nonExistentView,
                                 Map<String, View> namedViews, ArrayList<View> sharedViews) {
        final TransitionSet transition = (TransitionSet) transitionObj;
        sharedViews.clear();
        sharedViews.addAll(namedViews.values());

        // getTargets returns the live list, so clearing it and filling it through
        // addTargetsRecursive changes the set's targets directly.
        final List<View> targets = transition.getTargets();
        targets.clear();
        final int count = sharedViews.size();
        for (int i = 0; i < count; i++) {
            View view = sharedViews.get(i);
            addTargetsRecursive(targets, view);
        }
        sharedViews.add(nonExistentView);
        addTargets(transition, sharedViews);
    }

    public static void excludeTargetView(Object transitionObj, View view, boolean exclude) {
        final android.transition.Transition transition = (android.transition.Transition) transitionObj;
        transition.excludeTarget(view, exclude);
    }

    /**
     * Prepares the first (entering) and second (shared-element) transitions before the views are
     * laid out. The epicenter view is added as a placeholder target to the first transition, and
     * the second is pointed at the shared views, which are excluded from the others. On the next
     * pre-draw, views under the provider's view are renamed from their names in
     * firstOutToThirdInNameMap's values to its keys, and the first transition's targets are built
     * from the visible groups. Nothing beyond the first exclusion happens when both the first and
     * second transitions are null.
     */
    public static void configureSharedTransitions(final Object firstTransitionObj,
                                           final Object secondTransitionObj, Object thirdTransitionObj,
                                           final View nonExistentView, final ViewProvider firstOutProvider,
                                           final View firstInEpicenterView,
                                           final ViewRef secondInSharedElementEpicenterRef,
                                           final Map<String, String> firstOutToThirdInNameMap,
                                           final ArrayList<View> inTransitionViews,
                                           final ArrayList<View> firstOutViewList,
                                           final Map<String, View> firstOutViewMap,
                                           final Map<String, View> thirdInViewMap,
                                           final ArrayList<View> sharedElementTargets) {
        final Transition firstTransition = (Transition) firstTransitionObj;
        final Transition thirdTransition = (Transition) thirdTransitionObj;
        final Transition secondTransition = (Transition) secondTransitionObj;
        // Excludes the outgoing views from the first transition, but only when a third transition
        // exists; excludeListTargets does nothing when its second argument is null.
        excludeListTargets(firstTransition, thirdTransition, firstOutViewList, true);

        if (firstTransitionObj != null || secondTransitionObj != null) {
            if (firstTransition != null) {
                // The placeholder target keeps the first transition from being empty until real
                // targets are added at pre-draw.
                firstTransition.addTarget(firstInEpicenterView);
            }
            if (secondTransitionObj != null) {
                setSharedTargets(secondTransition, firstInEpicenterView,
                        firstOutViewMap, sharedElementTargets);

                excludeListTargets(firstTransition, secondTransition,
                        sharedElementTargets, true);

                excludeListTargets(thirdTransition, secondTransition,
                        sharedElementTargets, true);
            }

            nonExistentView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            nonExistentView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (firstTransition != null) {
                                // The placeholder target added before layout is removed now that
                                // real views exist.
                                firstTransition.removeTarget(firstInEpicenterView);
                            }
                            if (firstOutProvider != null) {
                                final View child = firstOutProvider.getView();
                                if (child != null) {
                                    if (!firstOutToThirdInNameMap.isEmpty()) {
                                        collectTransitionViews(thirdInViewMap, child);
                                        // Only views whose names appear as values in the name map
                                        // are kept. For example, a map {a -> b} with views named b
                                        // and c under the child leaves only b.
                                        thirdInViewMap.keySet().retainAll(
                                                firstOutToThirdInNameMap.values());

                                        Set<Map.Entry<String, String>> entrySet =
                                                firstOutToThirdInNameMap.entrySet();
                                        for (Map.Entry<String, String> entry : entrySet) {
                                            String toName = entry.getValue();
                                            View targetView = thirdInViewMap.get(toName);
                                            if (targetView != null) {
                                                // The view found under the new name takes the map's
                                                // key as its name; scheduleEnterTransition restores
                                                // the names later.
                                                targetView.setTransitionName(entry.getKey());
                                            }
                                        }
                                    }
                                    if (firstTransition != null) {
                                        collectTransitionGroups(inTransitionViews, child);
                                        // Renamed shared views are removed so the first transition
                                        // does not also animate them.
                                        inTransitionViews.removeAll(thirdInViewMap.values());
                                        // The epicenter view stays in the list so the target list
                                        // is not empty.
                                        inTransitionViews.add(firstInEpicenterView);

                                        addTargets(firstTransition, inTransitionViews);
                                    }
                                }
                            }

                            // Keeps the third transition from animating the first transition's
                            // views.
                            excludeListTargets(thirdTransition, firstTransition,
                                    inTransitionViews, true);
                            return true;
                        }
                    });
            setEpicenterToRef(firstTransition, secondInSharedElementEpicenterRef);
        }
    }

    /**
     * Excludes or un-excludes thirdViews from the first and second transitions, but only when a
     * third transition exists.
     */
    public static void excludeTargetLists(
            Object firstTransitionObj, Object secondTransitionObj,
            Object thirdTransitionObj, ArrayList<View> thirdViews,
            boolean inList
    ) {
        final android.transition.Transition firstTransition =
                (android.transition.Transition) firstTransitionObj;
        final android.transition.Transition secondTransition =
                (android.transition.Transition) secondTransitionObj;
        final android.transition.Transition thirdTransition =
                (android.transition.Transition) thirdTransitionObj;
        excludeListTargets(firstTransition, thirdTransition, thirdViews, inList);
        excludeListTargets(secondTransition, thirdTransition, thirdViews, inList);
    }

    /**
     * Reverses addTargets: inside a TransitionSet it recurses into every child. On a leaf with no
     * id, name or type targets, it removes targets only when the current list holds exactly the
     * given views (same size, all present); any other target list is left unchanged.
     */
    public static void removeTargets(Object transitionObj, ArrayList<View> views) {
        final Transition transition = (Transition) transitionObj;
        if (transition instanceof TransitionSet) {
            TransitionSet set = (TransitionSet) transition;
            int numTransitions = set.getTransitionCount();
            for (int i = 0; i < numTransitions; i++) {
                Transition child = set.getTransitionAt(i);
                removeTargets(child, views);
            }
        } else if (!hasAnyTargets(transition)) {
            final List<View> targets = transition.getTargets();
            if (targets != null && targets.size() == views.size() &&
                    targets.containsAll(views)) {
                final int count = views.size();
                for (int i = count - 1; i >= 0; i--) {
                    transition.removeTarget(views.get(i));
                }
            }
        }
    }

    /**
     * Appends view and then all of its descendants breadth-first. A view already in the list
     * before this call is skipped, together with its whole subtree. Example: list [X] plus group G
     * with children a and b gives [X, G, a, b].
     */
    private static void addTargetsRecursive(List<View> views, View view) {
        final int numViews = views.size();
        if (containsViewUpTo(views, view, numViews)) {
            return; // This view is already in the list, exit
        }
        views.add(view);
        // The loop reads views.size() on every pass, so children added here are visited too, which
        // walks the whole subtree.
        for (int i = numViews; i < views.size(); i++) {
            view = views.get(i);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                final int count = viewGroup.getChildCount();
                for (int index = 0; index < count; index++) {
                    View child = viewGroup.getChildAt(index);
                    if (!containsViewUpTo(views, child, numViews)) {
                        views.add(child);
                    }
                }
            }
        }
    }

    /**
     * Maps the transition name of each visible view in the subtree to the view. A hidden view
     * hides its whole subtree, and a later view with the same name replaces an earlier one.
     */
    public static void collectTransitionViews(Map<String, View> viewMap, View view) {
        if (view.getVisibility() == View.VISIBLE) {
            String transitionName = view.getTransitionName();
            if (transitionName != null) {
                viewMap.put(transitionName, view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    collectTransitionViews(viewMap, viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * True when the transition matches by id, name or type; addTargets and removeTargets then
     * leave its view targets alone.
     */
    private static boolean hasAnyTargets(android.transition.Transition transition) {
        return !isNullOrEmpty(transition.getTargetIds()) ||
                !isNullOrEmpty(transition.getTargetNames()) ||
                !isNullOrEmpty(transition.getTargetTypes());
    }

    private static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Compares by identity, and only over the first max entries.
     */
    private static boolean containsViewUpTo(List<View> list, View view, int max) {
        for (int i = 0; i < max; i++) {
            if (list.get(i) == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * Screen coordinates of the view. Example: a 100x50 view at (10, 20) gives Rect(10, 20, 110,
     * 70).
     */
    private static android.graphics.Rect getViewBounds(View view) {
        android.graphics.Rect outBounds = new android.graphics.Rect();
        final int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        outBounds.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        return outBounds;
    }

    /**
     * Null gives null; otherwise the transition becomes the only child of a new set, so later
     * target changes go to that child.
     */
    public static Object wrapInTransitionSet(Object transition) {
        Object ts = null;
        final android.transition.Transition inner = (android.transition.Transition) transition;
        if (inner != null) {
            final android.transition.TransitionSet together =
                    new android.transition.TransitionSet();
            together.addTransition(inner);
            ts = together;
        }
        return ts;
    }

    /**
     * Collects what should animate as a unit. A transition group is added whole, a plain ViewGroup
     * is searched, and a leaf view is added; non-visible views and their subtrees are skipped.
     */
    private static void collectTransitionGroups(ArrayList<View> views, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.isTransitionGroup()) {
                views.add(viewGroup);
            } else {
                final int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = viewGroup.getChildAt(i);
                    collectTransitionGroups(views, child);
                }
            }
        } else {
            views.add(view);
        }
    }

    private static void excludeListTargets(
            android.transition.Transition transition, android.transition.Transition excludeFrom,
            ArrayList<View> views, boolean inList
    ) {
        if (transition != null) {
            // excludeFrom is used only as a switch: when it is null no view is excluded.
            final int maxItems = excludeFrom == null ? 0 : views.size();
            for (int i = 0; i < maxItems; i++) {
                transition.excludeTarget(views.get(i), inList);
            }
        }
    }

    /**
     * Inside a TransitionSet it recurses into every child. A leaf transition gets the views as
     * targets only if it has no id, name, type or view targets yet, so transitions that already
     * choose their own targets stay unchanged.
     */
    public static void addTargets(Object transitionObj, ArrayList<View> views) {
        final Transition transition = (Transition) transitionObj;
        if (transition instanceof TransitionSet) {
            final TransitionSet set = (TransitionSet) transition;
            int numTransitions = set.getTransitionCount();
            for (int i = 0; i < numTransitions; i++) {
                Transition child = set.getTransitionAt(i);
                addTargets(child, views);
            }
        } else if (!hasAnyTargets(transition)) {
            List<View> targets = transition.getTargets();
            if (isNullOrEmpty(targets)) {
                // We can just add the target views
                int numViews = views.size();
                for (int i = 0; i < numViews; i++) {
                    View view = views.get(i);
                    transition.addTarget(view);
                }
            }
        }
    }
}
