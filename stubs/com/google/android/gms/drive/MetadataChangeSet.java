// Stand-in for Google Drive's MetadataChangeSet: the title and MIME type of a new entry.
package com.google.android.gms.drive;

import java.util.Properties;

public final class MetadataChangeSet {
    final Properties props;

    private MetadataChangeSet(Properties props) {
        this.props = props;
    }

    public static class Builder {
        private final Properties props = new Properties();

        public Builder setTitle(String title) {
            props.setProperty("title", title);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            props.setProperty("mimeType", mimeType);
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(props);
        }
    }
}
