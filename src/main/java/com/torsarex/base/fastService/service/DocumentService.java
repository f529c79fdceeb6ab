package com.torsarex.base.fastService.service;

import com.torsarex.base.fastService.dao.BaseDao;
import com.torsarex.base.fastService.dao.WhereInfo;
import com.torsarex.base.fastService.entities.entity.ApiDocument;
import com.torsarex.base.fastService.entities.entity.ApiDocumentDescription;
import com.torsarex.base.fastService.enums.BaseErrorMsg;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DocumentService {

    /**
     * 根据签名获取文档
     *
     * @param documentId 签名id
     * @return 文档
     */
    public ApiDocument getDocumentBySignId(String documentId) {
        // Only live documents are found; soft-deleted ones carry dataState 1.
        return BaseDao.getInstance(ApiDocument.class).get(new WhereInfo("documentId", documentId), new WhereInfo("dataState", 0));
    }

    /**
     * 获取文档描述
     *
     * @return 描述列表
     */
    public List<ApiDocumentDescription> getDocDescriptions() {
        // Newest first by id; soft-deleted descriptions with dataState 1 are left out.
        return BaseDao.getInstance(ApiDocumentDescription.class).getAll(Sort.by(Sort.Direction.DESC, "id"), new WhereInfo("dataState", 0));
    }

    /**
     * 保存文档描述
     *
     * @param description 描述
     * @return 保存结果
     */
    @Transactional
    public ApiDocumentDescription saveDescription(ApiDocumentDescription description) {

        return BaseDao.getInstance(ApiDocumentDescription.class).save(description);
    }

    /**
     * 删除文档描述
     *
     * @param id 描述id
     */
    @Transactional
    public void deleteDescription(Long id) {
        ApiDocumentDescription description = BaseDao.getInstance(ApiDocumentDescription.class)
                .findByIdOrElseThrow(id, BaseErrorMsg.DATA_NOT_EXISTED);
        // Soft delete: the row is kept with dataState 1 and drops out of getDocDescriptions.
        description.setDataState((short) 1);
        BaseDao.getInstance(ApiDocumentDescription.class).update(description);
    }

    /**
     * 获取文档列表
     *
     * @return 列表
     */
    public List<ApiDocument> getDocumentList() {
        // Newest first by id; soft-deleted documents with dataState 1 are left out.
        return BaseDao.getInstance(ApiDocument.class).getAll(Sort.by(Sort.Direction.DESC, "id"), new WhereInfo("dataState", 0));
    }

    /**
     * 保存文档
     *
     * @param document 文档
     * @return 保存结果
     */
    @Transactional
    public ApiDocument saveDocument(ApiDocument document) {
        return BaseDao.getInstance(ApiDocument.class).save(document);
    }

    /**
     * 删除文档
     *
     * @param id 文档id
     */
    @Transactional
    public void deleteDocument(Long id) {
        ApiDocument document = BaseDao.getInstance(ApiDocument.class).findByIdOrElseThrow(id, BaseErrorMsg.DATA_NOT_EXISTED);
        // Soft delete: the row is kept and drops out of getDocumentList and getDocumentBySignId.
        document.setDataState((short) 1);
        BaseDao.getInstance(ApiDocument.class).update(document);
    }
}
