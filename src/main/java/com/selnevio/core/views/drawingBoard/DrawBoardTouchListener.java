package com.selnevio.core.views.drawingBoard;

import java.util.List;
import java.util.Map;

/**
 * 画板触摸相关的监听器.
 */

public interface DrawBoardTouchListener {
    /**
     * 笔画动作：画完一笔（actionType 1）、撤销（2）或清空画板（3）.
     *
     * @param drawId 开始时间戳，也是笔画id
     * @param time 结束时间戳
     * @param drawTime 笔画耗时（秒）
     * @param penWidth 画笔宽度
     * @param penColor 画笔颜色
     * @param path 笔画的点，撤销和清空时为 null
     * @param actionType 动作类型
     * @param drawType 1 为画笔，2 为橡皮擦
     */
    void onStrokeAction(String drawId, String time, float drawTime, float penWidth, String penColor, List<float[]> path, int actionType, int drawType);


    /**
     * 文字编辑器拖动后的位置.
     * @param moveAction 编辑器id与新位置
     */
    void onTextEditorMoved(Map moveAction);

    /**
     * 编辑状态改变响应.
     * @param editing 当前是否是编辑状态
     */
    void onEditingStateChanged(boolean editing);

    /**
     * 拖动状态改变
     * @param isDragging 是否正在拖动
     */
    void onDragStateChanged(boolean isDragging);

    /**
     * 编辑状态类型.
     */
    enum EditType{DRAWBOARD, TEXTEDITOR, DRAG}

    /**
     * The mode is one of EditType: board drawing, text editing or dragging.
     */
    void setDrawBoardMode(EditType type);

    EditType getDrawBoardMode();

    /**
     * The text editor that receives the current edits.
     */
    void setCurrentTextEditor(TextEditorView textEditor);

    TextEditorView getCurrentTextEditor();

    /**
     * Records whether the current touch started inside a text editor.
     */
    void setStartFromTextEditor(boolean startFromTextEditor);

    boolean getStartFromTextEditor();

    void onTextEditorRemoveClicked();

    /**
     * Scale factor of the board, passed on so content can be sized to match.
     */
    void setCurrentScaleFactor(float factor);
}
