/*
 * Payment request filled by game code through the setters and passed to YeSDK.pay, which hands all
 * four fields to MTSDK.pay. The product id is used to look up the product. The order id, notify
 * URL and extend string reach the recharge screen as tradeNo, notifyUrl and para. toString prints
 * every field.
 */
package cn.peltevan.yesdk.controllers.entity;

public class PayInfo {
    private String productId;
    private String gameOrderId;
    private String gameNotifyUrl;
    private String productExtend;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGameNotifyUrl() {
        return gameNotifyUrl;
    }

    public void setGameNotifyUrl(String gameNotifyUrl) {
        this.gameNotifyUrl = gameNotifyUrl;
    }

    public String getProductExtend() {
        return productExtend;
    }

    public void setProductExtend(String productExtend) {
        this.productExtend = productExtend;
    }

    @Override
    public String toString() {
        return "PayInfo{productId=" + productId + ", gameOrderId=" + gameOrderId + ", gameNotifyUrl=" + gameNotifyUrl + ", productExtend=" + productExtend + "}";
    }
}
