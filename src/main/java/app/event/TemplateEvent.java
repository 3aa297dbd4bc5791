/*
 * Wraps one TemplateBean.Template so it can be delivered as an event. The reference is stored and
 * returned as given.
 */
package app.event;

import com.prisario.photoeditor.entity.TemplateBean;

public class TemplateEvent {
    private TemplateBean.Template template;

    public TemplateEvent(TemplateBean.Template template) {
        this.template = template;
    }

    public TemplateBean.Template getTemplate() {
        return template;
    }
}
