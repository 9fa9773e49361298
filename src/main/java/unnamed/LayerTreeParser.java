/*
 * Parses a text dump containing a "Layer Hierarchy" tree and reports the status-bar-related layers
 * and their ancestors. A first pass over the tree lines builds LayerNode entries keyed by layer
 * id, taking each parent from an explicit parent= field or from the indentation stack. Nodes whose
 * role is StatusBar, NotificationShade or ControlCenter seed upward walks that collect an ordered
 * set of layer ids. A second pass over the whole text gathers bounds, invisibility and
 * transform-matrix rows for those ids under their "Layer [id]" headers. The result is one
 * formatted line per collected id, truncated to 24,000 characters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.text.StringsKt;

public final class LayerTreeParser {

    public static final LayerTreeParser INSTANCE = new LayerTreeParser();

    /**
     * Loose numeric token pattern covering signs, decimals and exponents; it is shared by the
     * alpha pattern and the three-column matrix row pattern.
     */
    public static final String NUMBER_PATTERN = "[-+0-9.eE]+";

    /**
     * Captures one of four geometry keys plus a bracketed or braced value made of digits,
     * separators, the letters t, x, y, a, '=' and '-'; the whole match text, key included, becomes
     * a detail entry.
     */
    public static final Regex BOUNDS_PATTERN = new Regex("(bounds|toDisplayTransform|geomCrop|geomLayerBounds)=([\\[{][0-9., +eEtxya=\\-]*[\\]}])");

    /**
     * One tree entry; parentId is null when there is neither a parent= field nor an enclosing tree
     * line, and flags or alpha hold "?" when the line lacks them.
     */
    public static final class LayerNode {

        public final long id;

        public final Long parentId;

        public final String role;
        public final boolean relative;

        public final String flags;

        public final String alpha;

        /**
         * role, flags and alpha are required non-null (getClass throws otherwise); parentId may be
         * null.
         */
        public LayerNode(long id,
                         Long parentId,
                         String role,
                         boolean relative,
                         String flags,
                         String alpha) {
            role.getClass();

            flags.getClass();

            alpha.getClass();

            this.id = id;
            this.parentId = parentId;
            this.role = role;
            this.relative = relative;
            this.flags = flags;
            this.alpha = alpha;
        }

        public final long getId() {
            return id;
        }

        public final Long getParentId() {
            return parentId;
        }

        public final String getRole() {
            return role;
        }

        public final boolean isRelative() {
            return relative;
        }

        public final String getFlags() {
            return flags;
        }

        public final String getAlpha() {
            return alpha;
        }

        @Override
        public String toString() {
            long nodeId = this.id;
            Long parent = this.parentId;
            String nodeRole = this.role;
            boolean isRelative = this.relative;
            String nodeFlags = this.flags;
            String nodeAlpha = this.alpha;
            return "Node(id=" + nodeId + ", parent=" + parent + ", role=" + nodeRole + ", relative=" + isRelative + ", flags=" + nodeFlags + ", alpha=" + nodeAlpha + ")";
        }

        @Override
        public int hashCode() {
            // Combines every field with the usual 31 multiplier, treating null as 0, so it agrees
            // with equals.
            int hashCode = ((Long.hashCode(this.id) * 31) + (this.parentId == null ? 0 : this.parentId.hashCode())) * 31;
            String nodeRole = this.role;
            int result = ((((((hashCode + (nodeRole == null ? 0 : nodeRole.hashCode())) * 31) + Boolean.hashCode(this.relative)) * 31) + (this.flags == null ? 0 : this.flags.hashCode())) * 31) + (this.alpha != null ? this.alpha.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof LayerNode)) {
                return false;
            }
            LayerNode node = (LayerNode) obj;
            return this.id == node.id && ObjectUtils.areEqual(this.parentId, node.parentId) && ObjectUtils.areEqual(this.role, node.role) && this.relative == node.relative && ObjectUtils.areEqual(this.flags, node.flags) && ObjectUtils.areEqual(this.alpha, node.alpha);
        }
    }

    /**
     * Returns either the formatted ancestry report or a fixed "unavailable" message when no seed
     * layer is found.
     */
    public final String describeStatusBarLayers(String layerTree) {
        // Stays false until the trimmed "Layer Hierarchy" header is seen; lines before it are
        // skipped.
        boolean inside = false;
        layerTree.getClass();

        // nodes maps each layer id to its node in first-seen order; a repeated id replaces the
        // node but keeps its slot. stack holds pairs of (marker column, layer id) for the current
        // branch.
        LinkedHashMap nodes = new LinkedHashMap();
        ArrayList stack = new ArrayList();

        for (String line : StringsKt.lines(layerTree)) {
            String trimmed = StringsKt.trim(line).toString();
            if (ObjectUtils.areEqual(trimmed, "Layer Hierarchy")) {
                inside = true;
                continue;
            }
            if (!inside) {
                continue;
            }
            // The first non-empty line whose first character fails CharFilter.isBranchChar ends
            // the tree; empty lines pass this test and are then skipped because they hold no
            // marker.
            if (line.length() > 0 && !CharFilter.isBranchChar(StringSlices.first(line))) {
                break;
            }
            // The indent is the leftmost column of either branch marker, with -1 (not found)
            // filtered out. For "│  ├─ Layer#12", "├─" sits at column 3, so the indent is 3 and
            // the content starts at column 5.
            Iterable markerPositions = CollectionUtils2.listOf(new Integer[]{
                    StringHelpers.indexOf$default(line, "├─", 0, false, 6, null),
                    StringHelpers.indexOf$default(line, "└─", 0, false, 6, null)
            });
            Collection foundPositions = new ArrayList();
            for (Object position : markerPositions) {
                Object value = position;
                if (((Number) value).intValue() >= 0) {
                    foundPositions.add(position);
                }
            }
            Integer indent = (Integer) ListUtils.minOrNull(foundPositions);
            if (indent == null) {
                continue;
            } else {
                int indentValue = indent;
                String content = StringsKt.trim(line.substring(indentValue + 2)).toString();
                Regex idRegex = new Regex("#([0-9]+)");
                // The first "#digits" in the content is taken as the layer id; lines without one,
                // or whose digits overflow a long, are skipped.
                MatchResult2 found = (MatchResult2) SequenceOps.firstOrNull(Regex.findAll$default(idRegex, content, 0, 2, null));
                if (found == null) {
                    continue;
                } else {
                    List groups = found.getChildren();
                    if (groups == null) {
                        continue;
                    } else {
                        String groupText = (String) groups.get(1);
                        if (groupText == null) {
                            continue;
                        } else {
                            Long layerId = kotlin.text.StringsKt.toLongOrNull(groupText);
                            if (layerId == null) {
                                continue;
                            } else {
                                // Pops every entry at this indent or deeper, so the top is the
                                // nearest shallower line. Stack [(0,1),(3,5)] with indent 3
                                // becomes [(0,1)].
                                long idValue = layerId;
                                // Drop stack entries that are not ancestors of this line's indentation
                                while (!stack.isEmpty() && ((Number) ((Pair) ListUtils.last(stack)).getFirst()).intValue() >= indentValue) {
                                    stack.remove(CollectionUtils2.getLastIndex(stack));
                                }
                                boolean relative = StringHelpers.contains$default(content, "(Relative)", false, 2, null);
                                Regex parentRegex = new Regex("\\bparent=([0-9]+)");
                                MatchResult2 parentMatch = Regex.find$default(parentRegex, content, 0, 2, null);
                                // An explicit parent=N overrides the tree position. groups and
                                // groupText are reused here as scratch variables.
                                Long parentId = (parentMatch == null || (groups = parentMatch.getChildren()) == null || (groupText = (String) groups.get(1)) == null) ? null : kotlin.text.StringsKt.toLongOrNull(groupText);
                                // Checks run in order and the first match wins. A line containing
                                // both "StatusBar Container of Task" and "StatusBar#" becomes
                                // StatusBarContainer and so does not seed the walk.
                                String role = "layer";
                                if (StringHelpers.contains$default(content, "StatusBar Container of Task", false, 2, null)) {
                                    role = "StatusBarContainer";
                                } else if (new Regex("\\bStatusBar(?:#|\\b)").containsMatchIn(content)) {
                                    role = "StatusBar";
                                } else if (new Regex("\\bNotificationShade(?:#|\\b)").containsMatchIn(content)) {
                                    role = "NotificationShade";
                                } else if (new Regex("\\bControlCenter(?:#|\\b)").containsMatchIn(content)) {
                                    role = "ControlCenter";
                                } else if (new Regex("\\bTask=[0-9]+#").containsMatchIn(content)) {
                                    // The preceding check guarantees a match, which getClass
                                    // confirms; the role becomes the literal text, e.g. "Task=42".
                                    MatchResult2 taskMatch = Regex.find$default(new Regex("Task=[0-9]+"), content, 0, 2, null);
                                    taskMatch.getClass();
                                    role = taskMatch.getValue();
                                } else if (StringHelpers.contains$default(content, "type=2000 ", false, 2, null)) {
                                    role = "StatusBarToken";
                                } else if (StringHelpers.contains$default(content, "DefaultTaskDisplayArea#", false, 2, null)) {
                                    role = "TaskDisplayArea";
                                }
                                // Without an explicit parent, fall back to the enclosing tree entry
                                if (parentId == null) {
                                    Pair stackEntry = (Pair) ListUtils.lastOrNull(stack);
                                    parentId = stackEntry != null ? (Long) stackEntry.getSecond() : null;
                                }
                                Regex flagsRegex = new Regex("\\bflags:([0-9]+)");
                                MatchResult2 flagsMatch = Regex.find$default(flagsRegex, content, 0, 2, null);
                                String flags = (flagsMatch == null || (groups = flagsMatch.getChildren()) == null || (groupText = (String) groups.get(1)) == null) ? "?" : groupText;
                                String alphaPattern = "\\ba:(" + NUMBER_PATTERN + ")";
                                Regex alphaRegex = new Regex(alphaPattern);
                                MatchResult2 alphaMatch = Regex.find$default(alphaRegex, content, 0, 2, null);
                                String alpha = (alphaMatch == null || (groups = alphaMatch.getChildren()) == null || (groupText = (String) groups.get(1)) == null) ? "?" : groupText;
                                nodes.put(layerId, new LayerNode(idValue, parentId, role, relative, flags, alpha));
                                // Pushed after the node is stored, so deeper lines that follow
                                // fall back to this id as their parent.
                                stack.add(BitmapPairFactory.pairOf(indent, layerId));
                                // Parsing stops once 4096 distinct ids are stored.
                                if (nodes.size() >= 4096) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Insertion-ordered set of collected ids; an id reached from several seeds keeps its first
        // position, and this order is the output order.
        LinkedHashSet ancestry = new LinkedHashSet();
        Collection values = nodes.values();
        values.getClass();
        Iterable iterable = values;
        Collection statusBarNodes = new ArrayList();
        for (Object candidate : iterable) {
            Object value = candidate;
            LayerNode layerNode = (LayerNode) value;
            // Only these three roles seed ancestry walks.
            if (SetFactory.setOf(new String[]{"StatusBar", "NotificationShade", "ControlCenter"}).contains(layerNode.getRole())) {
                statusBarNodes.add(candidate);
            }
        }
        Iterable selected = (List) statusBarNodes;
        // Each element is cast straight to a node.
        for (Object nodeObj : selected) {
            if (nodeObj == null) {
                throw new NullPointerException();
            }
            LayerNode startNode = (LayerNode) nodeObj;
            // Walk up the parent chain, stopping at cycles or after 24 steps
            Set visited = new LinkedHashSet();
            Object cursor = startNode;
            // Each seed contributes at most 24 ids. The per-seed visited set stops at a cycle,
            // such as a node whose parent is itself. A null parent, or a parent id that was never
            // parsed, makes nodes.get return null and ends the walk.
            for (int step = 0; step < 24; step++) {
                LayerNode current = (LayerNode) cursor;
                if (current == null) {
                    break;
                }
                if (!visited.add(current.getId())) {
                    break;
                }
                ancestry.add(current.getId());
                cursor = nodes.get(current.getParentId());
            }
        }
        // Empty when the hierarchy header was missing or no line matched a seed role.
        if (ancestry.isEmpty()) {
            return "status bar layer ancestry unavailable (permission or ROM format)";
        }
        // Second pass over every line, not only the tree. Each line after a "Layer [id] " header
        // belongs to that id until the next header.
        LinkedHashMap details = new LinkedHashMap();
        Long currentLayer = null;
        int matrixRowsLeft = 0;
        for (String line : StringsKt.lines(layerTree)) {
            Regex headerRegex = new Regex("^\\s*Layer \\[([0-9]+)] ");
            MatchResult2 header = Regex.find$default(headerRegex, line, 0, 2, null);
            if (header != null) {
                currentLayer = Long.parseLong((String) header.getChildren().get(1));
                // A new header cancels any pending matrix rows from the previous layer.
                matrixRowsLeft = 0;
            }
            if (currentLayer == null) {
                continue;
            } else {
                long layerValue = currentLayer.longValue();
                // Lines for layers outside the collected ancestry are ignored.
                Long tracked = ancestry.contains(Long.valueOf(layerValue)) ? currentLayer : null;
                if (tracked == null) {
                    continue;
                } else {
                    long trackedValue = tracked.longValue();
                    List entries = (List) details.get(Long.valueOf(trackedValue));
                    if (entries == null) {
                        entries = new ArrayList();
                        details.put(Long.valueOf(trackedValue), entries);
                    }
                    List layerDetails = entries;
                    // The cap is checked before a line is processed, so one line with several
                    // bounds matches can push a list past 10. For example, 9 entries plus 3
                    // matches gives 12.
                    if (layerDetails.size() >= 10) {
                        continue;
                    } else {
                        String trimmedLine = StringsKt.trim(line).toString();
                        if (StringHelpers.contains$default(trimmedLine, "invisible reason=", false, 2, null)) {
                            layerDetails.add("invisible=true");
                        }
                        for (Iterator iterator = Regex.findAll$default(BOUNDS_PATTERN, line, 0, 2, null).iterator(); iterator.hasNext();) {
                            MatchResult2 boundsMatch = (MatchResult2) iterator.next();
                            layerDetails.add(boundsMatch.getValue());
                        }
                        // The transform header is followed by three matrix rows
                        if (StringHelpers.contains$default(line, "geomLayerTransform", false, 2, null)) {
                            // After a geomLayerTransform line, up to three following lines of
                            // exactly three numbers are recorded as "matrix=..." entries.
                            // Non-matching lines do not use up the count.
                            matrixRowsLeft = 3;
                        } else if (matrixRowsLeft > 0) {
                            String rowPattern = "\\s*" + NUMBER_PATTERN + "\\s+" + NUMBER_PATTERN + "\\s+" + NUMBER_PATTERN + "\\s*";
                            if (new Regex(rowPattern).matches(line)) {
                                layerDetails.add("matrix=" + StringsKt.trim(line).toString());
                                matrixRowsLeft--;
                            }
                        }
                    }
                }
            }
        }
        // Each collected id becomes one line via formatLayer; the joined text is cut to its first
        // 24,000 characters.
        return StringSlices.take(ListUtils.joinToString$default(ancestry, "\n", null, null, 0, null,
                layerId -> formatLayer(nodes, details, (Long) layerId), 30, null), 24_000);
    }

    /**
     * The id always comes from ancestry, whose ids were all parsed into nodes, so the lookup finds
     * a node. A layer without details gets an empty suffix, leaving a trailing space, e.g.
     * "layer=12 parent=5 role=StatusBar relative=false flags=0 alpha=1.0 ".
     */
    public static CharSequence formatLayer(LinkedHashMap nodes, Map extras, long id) {
        LayerNode node = (LayerNode) MapUtils.getValue(nodes, id);
        Long parentId = node.getParentId();
        String role = node.getRole();
        boolean relative = node.isRelative();
        String flags = node.getFlags();
        String alpha = node.getAlpha();
        List extraList = (List) extras.get(id);
        if (extraList == null) {
            extraList = CollectionUtils2.emptyList();
        }
        String suffix = ListUtils.joinToString$default(extraList, " ", null, null, 0, null, null, 62, null);
        return "layer=" + id + " parent=" + parentId + " role=" + role + " relative=" + relative + " flags=" + flags + " alpha=" + alpha + " " + suffix;
    }
}
