package com.nokia.em.bts.coreasset.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SWUpdateTest {

    @Test
    void withoutSoftwareFileEndsWith3AndAReport() throws Exception {
        assertEquals(3, CoreAssetToolApplication.run(new String[] {"SWUpdate", "bts1"}).getErrorCode());
        assertTrue(Sites.report("bts1SWUpdate").contains("bts1"));
    }

    @Test
    void aSoftwareFileWhoseArchiveCannotBeExtractedEndsWith16() {
        // the hidden archive ending is empty, so the file is taken for an archive; the hidden name of the folder to
        // extract it to is empty, so no folder can be made
        assertEquals(16, CoreAssetToolApplication.run(new String[] {"SWUpdate", "bts1", "=1"}).getErrorCode());
    }
}
