#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had (python3 standard library only).
State in memory, seeded from data.json; every answer computed from it. A call is a POST of JSON to
/api/<path>, answered {"status", "message", "data"}; the user is the one whose session token comes
in the Token header. OTPs go to sms_outbox.txt. GET serves /terms and img/.
Usage: python3 stubs/server.py [port]  (8085, as the app's base_url says)"""
import copy, json, os, random, sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
SEED = json.load(open(os.path.join(HERE, "data.json")))
OUTBOX = os.path.join(HERE, "sms_outbox.txt")
LOCK = threading.Lock()
ACCOUNTS = {a["mobile"]: copy.deepcopy(a) for a in SEED["accounts"]}
SESSIONS, OTPS, PENDING = {}, {}, {}
BANK = ("name", "account", "ifsc", "bankName")

class Refused(Exception):  # its text is the message the app shows
    pass

def new_id(prefix):
    return prefix + uuid.uuid4().hex[:10].upper()

def send_otp(mobile, purpose):
    otp = "%06d" % random.randint(0, 999999)
    OTPS[(purpose, mobile)] = otp
    with open(OUTBOX, "a") as f:
        f.write("%s\tYour Quick2Pay %s OTP is %s\n" % (mobile, purpose, otp))

def check_otp(mobile, purpose, otp):
    if not otp or OTPS.get((purpose, mobile)) != otp:
        raise Refused("Invalid OTP")
    del OTPS[(purpose, mobile)]

def amount_of(body):
    try:
        value = float(body.get("amount") or 0)
    except ValueError:
        value = 0
    if value <= 0:
        raise Refused("Please enter valid amount")
    return value

def debit(user, wallet, value):
    if user["wallet"][wallet] < value:
        raise Refused("Insufficient balance")
    user["wallet"][wallet] = round(user["wallet"][wallet] - value, 2)

def record(user, kind, txn):
    user.setdefault("txns", {}).setdefault(kind, []).insert(0, dict(txn, createdAt=time.strftime("%Y-%m-%d %H:%M:%S")))

def need(body, *keys):
    if any(not str(body.get(k, "")).strip() for k in keys):
        raise Refused("Please fill all the fields")

def find(items, key, value, what):
    for item in items:
        if str(item.get(key)) == str(value):
            return item
    raise Refused(what + " not found")

def register(body, base):
    fields = ["name", "mobile", "email", "shopname", "address", "city", "state", "pincode", "password"]
    need(body, *fields)
    if body["mobile"] in ACCOUNTS:
        raise Refused("This mobile is already registered")
    account = {f: body[f] for f in fields}
    account.update(wallet={"main": 0.0, "aeps": 0.0, "commission": 0.0, "reward": 0.0}, banks=[], remitters=[], txns={})
    ACCOUNTS[body["mobile"]] = account
    return "Account created, please login", None

def login(body, base):
    user = ACCOUNTS.get(body.get("mobile"))
    if not user or user["password"] != body.get("password"):
        raise Refused("Invalid mobile or password")
    if not body.get("otp"):
        send_otp(user["mobile"], "login")
        return "OTP sent to your mobile", None
    check_otp(user["mobile"], "login", body["otp"])
    token = uuid.uuid4().hex
    SESSIONS[token] = user["mobile"]
    user.update(latitude=body.get("latitude"), longitude=body.get("longitude"), fcmToken=body.get("fcm_token") or PENDING.get("fcmToken"))
    profile = dict(SEED["support"], token=token, user_name=user["name"], user_mobile=user["mobile"], shopname=user["shopname"])
    return "Login successful", dict(profile, **{k: user[k] for k in ("address", "city", "state", "pincode")})

def password_otp(body, base):
    send_otp(find(ACCOUNTS.values(), "mobile", body.get("mobile"), "Account")["mobile"], "password")
    return "OTP sent to your mobile", None

def change_password(body, base):
    user = find(ACCOUNTS.values(), "mobile", body.get("mobile"), "Account")
    if len(body.get("password", "")) < 7:
        raise Refused("Password must have 7 or more characters")
    check_otp(user["mobile"], "password", body.get("otp"))
    user["password"] = body["password"]
    return "Password changed", None

def fcm_token(body, base):
    ACCOUNTS.get(body.get("mobile"), PENDING)["fcmToken"] = body.get("fcmToken")
    return "Token saved", None

PUBLIC = {"auth/register": register, "auth/login": login, "auth/password-otp": password_otp,
          "auth/change-password": change_password, "user/fcm-token": fcm_token}

# The logged-in retailer's calls: (user, body, base) -> (message, data)
def balance(user, body, base):
    w = user["wallet"]
    return "", {"mainWallet": w["main"], "aepsBalance": w["aeps"], "commissionWallet": w["commission"], "rewardWallet": w["reward"]}

def services(user, body, base):
    def with_icon(s):
        return dict(s, iconUrl=base + "/img/icon.png", subService=[with_icon(c) for c in s.get("subService", [])])
    return "", [with_icon(s) for s in SEED["services"]]

def quick_links(user, body, base):
    links = [dict(q, redirectUrl=base + "/" + q["redirectUrl"]) for q in SEED["quickLinks"]]
    return base + "/img", links

def products(user, body, base):
    items = SEED["products"].get(str(body.get("depId")), [])
    return "", [dict(p, imageUrl=base + "/img/" + p["imageUrl"]) for p in items]

def initiate(user, body, base):
    ref = new_id("CR")
    user.setdefault("sdk", {})[ref] = {"latitude": body.get("latitude"), "longitude": body.get("longitude"),
                                      "type": body.get("type", ""), "amount": body.get("amount", "0")}
    return "", {"mobileNo": user["mobile"], "appId": "Q2P-APP", "appSecret": uuid.uuid4().hex, "clientRefId": ref,
                "merchantCode": "M" + user["mobile"]}

def sdk_update(user, body, base):
    session = user.get("sdk", {}).get(body.get("clientRefId"))
    if session is None:
        raise Refused("Unknown transaction")
    if "result" in session:
        raise Refused("Transaction already updated")
    session["result"] = body
    kind = body.get("txnType") or body.get("transType") or session["type"]
    amount = float(body.get("amount") or body.get("txnAmount") or 0)
    if str(body.get("status")).lower() in ("success", "00") and kind == "CW" and amount > 0:
        user["wallet"]["aeps"] = round(user["wallet"]["aeps"] + amount, 2)
    return "Transaction updated", None

def remitter(user, body, base):
    for r in user["remitters"]:
        if r["mobile"] == body.get("mobile"):
            return "", r
    return "Remitter not registered, please register", None

def register_remitter(user, body, base):
    need(body, "mobile", "name")
    if any(r["mobile"] == body["mobile"] for r in user["remitters"]):
        raise Refused("Remitter already registered")
    user["remitters"].append({"mobile": body["mobile"], "name": body["name"], "beneficiaries": []})
    return "Remitter registered", None

def remitters(user, body, base):
    return "", user["remitters"]

def beneficiaries(user, body, base):
    return "", find(user["remitters"], "mobile", body.get("mobile"), "Remitter")["beneficiaries"]

def add_beneficiary(user, body, base):
    r = find(user["remitters"], "mobile", body.get("mobile"), "Remitter")
    need(body, *BANK)
    r["beneficiaries"].append(dict({k: body[k] for k in BANK}, id=str(len(r["beneficiaries"]) + 1)))
    return "Beneficiary added", None

def payout(user, body, base):
    ben = find(beneficiaries(user, body, base)[1], "id", body.get("beneficiaryId"), "Beneficiary")
    value, charge = amount_of(body), SEED["payoutCharge"]
    debit(user, "main", value + charge)
    txn = new_id("PO")
    record(user, "payout", {"txnid": txn, "apitxnid": "API" + txn[2:], "number": ben["account"], "refno": new_id("IMPS"),
                            "product": "payout", "status": "success", "amount": "%g" % value, "charge": "%g" % charge,
                            "balance": "%g" % user["wallet"]["main"], "description": "Paid to " + ben["name"],
                            "remark": "Paid", "providerId": "IMPS", "option2": ben["name"], "option4": ben["bankName"]})
    return "Rs %g paid to %s (charge Rs %g)" % (value, ben["name"], charge), None

def fund_banks(user, body, base):
    return "", {"banks": SEED["fundBanks"], "modes": SEED["transferModes"], "qr": base + "/img/qr.png"}

def fund_request(user, body, base):
    bank = find(SEED["fundBanks"], "id", body.get("bankId"), "Bank")
    mode = find(SEED["transferModes"], "id", body.get("modeId"), "Transfer mode")
    value = amount_of(body)
    need(body, "refNo")
    record(user, "fundrequest", {"id": new_id("FR"), "fundbank": bank, "refNo": body["refNo"], "paymode": mode["name"],
                                 "status": "pending", "amount": "%g" % value, "remark": "Awaiting approval"})
    return "Fund request of Rs %g submitted, pending approval" % value, None

def add_bank(user, body, base):
    need(body, *BANK)
    user["banks"].append({"id": str(len(user["banks"]) + 1), "holderName": body["name"], "accountNumber": body["account"],
                          "ifsc": body["ifsc"], "bankName": body["bankName"]})
    return "Bank added", None

def settle(user, body, base):
    value = amount_of(body)
    bank = find(user["banks"], "id", body.get("bankId"), "Bank") if body.get("type") == "BANK" else None
    debit(user, "commission", value)
    if bank:
        return "Rs %g settled to %s" % (value, bank["bankName"]), None
    user["wallet"]["main"] = round(user["wallet"]["main"] + value, 2)
    return "Rs %g settled to your wallet" % value, None

def recharge(user, body, base):
    kind = "dth" if body.get("type") == "DTH" else "mobile"
    operator = find(SEED["operators"][kind], "id", body.get("operatorId"), "Operator")
    value = amount_of(body)
    debit(user, "main", value)
    record(user, "recharge", {"txnid": new_id("RC"), "number": body.get("number"), "refno": new_id("OP"), "product": kind,
                              "status": "success", "amount": "%g" % value, "description": "Recharge successful",
                              "providerId": operator["id"], "providername": operator["name"]})
    return "Recharge of Rs %g for %s successful" % (value, body.get("number")), None

def pay_bill(user, body, base):
    provider = find(SEED["providers"].get(body.get("slug"), []), "id", body.get("providerId"), "Provider")
    value = amount_of(body)
    need(body, "number")
    debit(user, "main", value)
    record(user, "bbps", {"txnid": new_id("BP"), "mobile": user["mobile"], "option1": body["number"], "option3": "",
                          "option4": user["name"], "product": body["slug"], "status": "success", "amount": "%g" % value,
                          "description": "Bill paid", "providerId": provider["id"], "providername": provider["name"]})
    return "Bill of Rs %g paid to %s" % (value, provider["name"]), None

def report(user, body, base):
    if body.get("type") not in ("recharge", "bbps", "payout", "fundrequest"):
        raise Refused("Unknown report")
    return "", user.get("txns", {}).get(body["type"], [])

PRIVATE = {
    "wallet/balance": balance, "home/services": services, "home/quick-links": quick_links,
    "home/departments": lambda u, b, base: ("", SEED["departments"]), "affiliate/products": products,
    "aeps/initiate": initiate, "matm/initiate": initiate, "aeps/update": sdk_update, "matm/update": sdk_update,
    "payout/remitter": remitter, "payout/register": register_remitter, "payout/remitters": remitters,
    "payout/beneficiaries": beneficiaries, "payout/beneficiary-add": add_beneficiary, "payout/pay": payout,
    "fund/banks": fund_banks, "fund/request": fund_request, "user/banks": lambda u, b, base: ("", u["banks"]),
    "user/bank-add": add_bank, "commission/settle": settle,
    "recharge/operators": lambda u, b, base: ("", dict(SEED["operators"], circles=SEED["circles"])),
    "recharge/pay": recharge, "bbps/providers": lambda u, b, base: ("", SEED["providers"].get(b.get("slug"), [])),
    "bbps/pay": pay_bill, "report/list": report,
}

class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path == "/terms":
            return self.send(200, b"<h1>Terms and conditions</h1><p>For registered retailers only.</p>", "text/html")
        path = os.path.join(HERE, "img", os.path.basename(self.path))
        if self.path.startswith("/img/") and os.path.isfile(path):
            return self.send(200, open(path, "rb").read(), "image/png")
        self.send(404, b"not found", "text/plain")

    def do_POST(self):
        path = self.path[len("/api/"):] if self.path.startswith("/api/") else ""
        base = "http://" + self.headers.get("Host", "127.0.0.1")
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            with LOCK:
                if path in PUBLIC:
                    message, data = PUBLIC[path](body, base)
                elif path in PRIVATE:
                    user = ACCOUNTS.get(SESSIONS.get(self.headers.get("Token", "")))
                    if not user:
                        raise Refused("Session expired, please login again")
                    message, data = PRIVATE[path](user, body, base)
                else:
                    return self.send(404, json.dumps({"status": False, "message": "Not found"}).encode())
            answer = {"status": True, "message": message, "data": data}
            if path == "home/quick-links":
                answer.update(message="", link=message)
        except Refused as e:
            answer = {"status": False, "message": str(e)}
        self.send(200, json.dumps(answer).encode())

    def log_message(self, *args):
        pass

if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8085
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
