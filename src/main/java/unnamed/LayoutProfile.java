package unnamed;

/** A recorded pane layout, published as nextep_workspace_layout_profile_v2 in its serialized form. */
public interface LayoutProfile {
    String serialize();
}
