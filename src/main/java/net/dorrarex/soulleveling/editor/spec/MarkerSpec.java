package net.dorrarex.soulleveling.editor.spec;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * The editor's immutable model of one marker type: which groups it may appear in and the ordered parameter specs.
 */
public record MarkerSpec(String type, Set<MarkerGroup> groups, List<ParamSpec> params) {
    public MarkerSpec {
        // Copies make the record immutable and reject null elements, so a spec cannot change after
        // MarkerSpecs builds it.
        groups = Set.copyOf(groups);
        params = List.copyOf(params);
    }

    public boolean usableIn(MarkerGroup group) {
        return groups.contains(group);
    }

    /** The parameters applying to one group, in spec order. */
    public List<ParamSpec> params(MarkerGroup group) {
        // Filters on every call; order follows the declaration, which editors rely on for field
        // layout.
        return params.stream().filter(param -> param.appliesTo(group)).toList();
    }

    public Optional<ParamSpec> param(String key, MarkerGroup group) {
        // First match wins, so a key declared twice keeps only its first spec for the group.
        return params(group).stream().filter(param -> param.key().equals(key)).findFirst();
    }

    /** The position of a parameter among its group's parameters, or MAX if it does not apply there. */
    public int order(String key, MarkerGroup group) {
        List<ParamSpec> ordered = params(group);
        for (int index = 0; index < ordered.size(); index++) {
            if (ordered.get(index).key().equals(key)) {
                return index;
            }
        }
        // MAX sorts keys that do not apply in this group after every real parameter.
        return Integer.MAX_VALUE;
    }
}
