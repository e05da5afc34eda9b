/*
 * Holds a three-level feedback reason tree: a FeedbackReason owns Scene entries and each Scene
 * owns Subtype entries. Each level has an id, a flag and a description map that the page
 * controller passes with language tags to FeedbackUtils.findLocalized. The getters return the live
 * ArrayMap and ArrayList, so whoever builds the tree fills them in place after construction.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FeedbackReason {

    static final class Scene {

        private final Map<String, String> descriptions = new ArrayMap<>();
        private final List<Subtype> subtypes = new ArrayList<>();
        private final String id;
        private final boolean detailed;

        Scene(@NonNull String id, boolean detailed) {
            this.id = id;
            this.detailed = detailed;
        }

        @NonNull
        Map<String, String> getDescriptions() {
            return descriptions;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        List<Subtype> getSubtypes() {
            return subtypes;
        }

        public boolean isDetailed() {
            return detailed;
        }

        /**
         * True only for one fixed id; the controller then sends every subtype of this scene to the
         * submit layout.
         */
        public boolean isOtherScene() {
            return "i75prmjxx42t7mya".equals(id);
        }

        @NonNull
        @Override
        public String toString() {
            return "Scene{id=" + id +
                    ", descriptions=" + descriptions +
                    ", subtypes=" + subtypes +
                    '}';
        }
    }

    static final class Subtype {

        private final Map<String, String> descriptions = new ArrayMap<>();
        private final String id;
        private final boolean allowCustom;

        Subtype(@NonNull String id, boolean allowCustom) {
            this.id = id;
            this.allowCustom = allowCustom;
        }

        @NonNull
        Map<String, String> getDescriptions() {
            return descriptions;
        }

        @NonNull
        String getId() {
            return id;
        }

        /**
         * When true, choosing this subtype opens the submit layout instead of finishing at once.
         */
        public boolean isSubtypeAllowCustom() {
            return allowCustom;
        }

        @NonNull
        @Override
        public String toString() {
            return "Subtype{id=" + id +
                    ", descriptions=" + descriptions +
                    '}';
        }
    }

    private final Map<String, String> descriptions = new ArrayMap<>();
    private final List<Scene> scenes = new ArrayList<>();
    private final String id;
    private final boolean allowCustom;

    FeedbackReason(@NonNull String id, boolean allowCustom) {
        this.id = id;
        this.allowCustom = allowCustom;
    }

    @NonNull
    Map<String, String> getDescriptions() {
        return descriptions;
    }

    @NonNull
    String getId() {
        return id;
    }

    @NonNull
    List<Scene> getScenes() {
        return scenes;
    }

    /**
     * True only when there are no scenes and custom input is not allowed; a reason with zero
     * scenes but allowCustom true cannot skip.
     */
    public boolean canSkipScenes() {
        return scenes.isEmpty() && !allowCustom;
    }

    public boolean isAllowCustom() {
        return allowCustom;
    }

    /**
     * Compares against the same fixed id that the page controller checks on a subtype to open the
     * compact dialog.
     */
    public boolean isOtherReason() {
        return "xd45kd8jfn661jqa".equals(id);
    }

    @NonNull
    @Override
    public String toString() {
        return "FeedbackReason{" +
                "id=" + id +
                ", descriptions=" + descriptions +
                ", scenes=" + scenes +
                '}';
    }
}
