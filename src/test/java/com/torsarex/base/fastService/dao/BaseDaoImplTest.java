/*
 * Checks BaseDao condition handling and row counts on ApiDocumentDescription directly, with each
 * test in a Spring test transaction that is rolled back afterwards, so saved rows do not carry
 * over.
 */
package com.torsarex.base.fastService.dao;

import com.torsarex.base.fastService.FastServiceTest;
import com.torsarex.base.fastService.entities.entity.ApiDocumentDescription;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.transaction.annotation.Transactional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

@Transactional
class BaseDaoImplTest extends FastServiceTest {
    @Test
    void conditionsConvertValuesAndPassOverUnknownKeys() {
        BaseDao<ApiDocumentDescription> dao = BaseDao.getInstance(ApiDocumentDescription.class);
        dao.save(Map.of("name", "daoRow", "description", "dao-rules", "unknown", "x"));
        // Exactly one row is expected, so the string "0" must match dataState, and neither "page"
        // nor the "unknown" key given to save may filter or fail.
        assertEquals(1, dao.getAll(Map.of("description", "dao-rules", "dataState", "0", "page", "3")).size());
        assertNotNull(dao.get(new WhereInfo("name", "daoRow"), new WhereInfo("dataState", 0)));
        // New rows have dataState 0, so a condition on 1 finds nothing and get returns null.
        assertNull(dao.get(new WhereInfo("name", "daoRow"), new WhereInfo("dataState", 1)));
    }

    @Test
    void updateAndRemoveCountTheRowsMatched() {
        BaseDao<ApiDocumentDescription> dao = BaseDao.getInstance(ApiDocumentDescription.class);
        ApiDocumentDescription row = (ApiDocumentDescription) dao.save(Map.of("name", "countA", "description", "dao-count"));
        dao.save(Map.of("name", "countB", "description", "dao-count"));
        // The unknown key is skipped, and both dao-count rows match the condition, giving 2.
        assertEquals(2, dao.update(Map.of("name", "counted", "unknown", 1), new WhereInfo("description", "dao-count")));
        // With no WhereInfo, the id in the map, given as a string, selects the row, so only countA
        // changes.
        assertEquals(1, dao.update(Map.of("id", String.valueOf(row.getId()), "description", "dao-single")));
        assertEquals(1, dao.remove(Map.of("description", "dao-single")));
        // countA moved to dao-single and was removed, so only countB is left under dao-count.
        assertEquals(1, dao.remove(new WhereInfo("description", "dao-count")));
    }
}
